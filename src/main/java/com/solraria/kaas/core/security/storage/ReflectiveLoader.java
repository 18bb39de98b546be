package com.solraria.kaas.core.security.storage;

/**
 * Resolves the fallback CipherEngine class, whose name is hidden in a char table like the other
 * strings of this package. The table was lost with them, so the lookup fails and the error reaches
 * SecurityModule.provideEngine's caller.
 */
public final class ReflectiveLoader
{
	private static char[] charTable = {};

	/**
	 * Builds length chars from the table, each one offset from key, and loads that class.
	 */
	public static Object loadClass(char key, int offset, int length) throws ClassNotFoundException
	{
		char[] name = new char[length];
		for (int i = 0; i < length; i++) {
			name[i] = (char) (charTable[offset + i] ^ key);
		}
		return Class.forName(new String(name));
	}
}
