/*
 * Moves stored keys from a KeyStoreHelper2 into a CipherEngine. syncKeys reads the SECOND entry
 * and, only when it is not empty, writes it and a non-empty FIRST entry into the matching engine
 * slots and then clears the source. decodeChars rebuilds strings from charTable, and the static
 * step fields it and syncKeys update are shared by every instance.
 */
package com.solraria.kaas.core.security.storage;

import android.view.ViewConfiguration;

public final class SecureStore
{
	private static boolean useIntArray = true;
	private static boolean useByteArray = true;
	private static int stepCounter;
	private final KeyStoreHelper2 source;
	private static int stepSeed = 1;
	private static char[] charTable = {};
	/**
	 * Subtracted from every char read from charTable before it becomes output.
	 */
	private static int charOffset = 273; // 0x111
	private final CipherEngine target;

	SecureStore(KeyStoreHelper2 source, CipherEngine target)
	{
		this.source = source;
		this.target = target;
	}

	/**
	 * Decodes a string by looking up each reversed position in the char table.
	 */
	private static String decodeChars(
			String s, String k, int[] positions, int offset
	)
	{
		// Reads its input from the end: output char i comes from input element length-1-i. Any
		// failure is rethrown unchanged through rethrow.
		try {
			int i = 0;
			byte[] keyBytes = k != null ? k.getBytes("") : null;
			char[] chars = s != null ? s.toCharArray() : null;
			boolean byteMode = useByteArray;
			char[] table = charTable;
			int charOffset = SecureStore.charOffset;
			// Byte mode, on by default, adds offset to each key byte to index the table; with
			// offset 127, byte 3 reads table[130] and yields that char minus 273.
			if (byteMode) {
				int idx = keyBytes.length;
				char[] v = new char[idx];
				int step = stepCounter + 91;
				stepSeed = step % 128;
				int parity = step % 2;
				for (; i < idx; i++) {
					v[i] = (char) (table[keyBytes[idx - 1 - i] + offset] - charOffset);
				}
				return new String(v);
			}
			// Used only when useIntArray is false; here, and in the char mode below, offset is
			// subtracted from each position instead of added.
			if (useIntArray ? false : true) {
				int idx = positions.length;
				char[] v = new char[idx];
				for (; i < idx; i++) {
					v[i] = (char) (table[positions[idx - 1 - i] - offset] - charOffset);
				}
				return new String(v);
			}
			int idx = chars.length;
			char[] v = new char[idx];
			while (i < idx) {
				v[i] = (char) (table[chars[idx - 1 - i] - offset] - charOffset);
				i++;
				int step = stepCounter + 85;
				stepSeed = step % 128;
				int parity = step % 2;
			}
			return new String(v);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Requires the SECOND entry to be non-empty; otherwise nothing is copied and the source is
	 * left as it was.
	 */
	public final void syncKeys()
	{
		int step = stepSeed + 23;
		stepCounter = step % 128;
		int parity = step % 2;
		final String mainKey = this.source.getKey(KeyStoreHelper2.Entry.SECOND);
		if (!mainKey.isEmpty()) {
			int next = stepCounter + 79;
			stepSeed = next % 128;
			int nextParity = next % 2;
			// The tap timeout is shifted right by 16, which gives 0 for any value below 65536, so
			// the offset is then 127.
			decodeChars(null, "", null, 127 - (ViewConfiguration.getTapTimeout() >> 16)).intern();
			this.target.setKey(CipherEngine.Slot.SECOND, mainKey);
			String recKey = this.source.getKey(KeyStoreHelper2.Entry.FIRST);
			// FIRST is copied only alongside SECOND; an empty FIRST is skipped, but the source is
			// still cleared.
			if (!recKey.isEmpty()) {
				this.target.setKey(CipherEngine.Slot.FIRST, recKey);
				int last = stepCounter + 43;
				stepSeed = last % 128;
				int lastParity = last % 2;
			}
			// Clearing runs after the copies, so the source is only emptied once the engine holds
			// the keys.
			this.source.clear();
			long cpuTime = android.os.Process.getElapsedCpuTime();
			// The sign of the CPU time is subtracted from 128: 127 when positive, 128 when zero
			// and 129 when negative.
			decodeChars(null, "", null, 128 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1)).intern();
		}
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast lets checked exceptions leave without a throws clause, and the
		// RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
