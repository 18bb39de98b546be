package com.solraria.kaas.core.security.storage;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Default secure storage used to store security core.
 */
public final class DefaultSecureStorage
		extends CipherEngine
{
	private static long xorKey = -5381309021503000960L;
	private static int stepCounter;
	private static int stepSeed = 1;

	/**
	 * Default secure storage constructor.
	 *
	 * @param context Context
	 * @throws IOException If io errors occurs
	 * @throws GeneralSecurityException If jetpack crypto security error occurs
	 */
	public DefaultSecureStorage(Context context)
			throws IOException, GeneralSecurityException
	{
		super(
				androidx.security.crypto.EncryptedSharedPreferences.create(
						decodeXorString("").intern(),
						androidx.security.crypto.MasterKeys.getOrCreate(androidx.security.crypto.MasterKeys.AES256_GCM_SPEC),
						context,
						androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
						androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
				));
	}

	/**
	 * Decodes a string whose first char is the XOR seed for the remaining chars.
	 */
	private static String decodeXorString(String data)
	{
		Object source = data;
		int step = stepSeed + 111;
		stepCounter = step % 128;
		int branch = step % 2 != 0 ? 4 : 45;
		int i = 1;
		convert: {
			if (branch != 4) {
				if ((data != null ? 0 : 1) == 1) {
					break convert;
				}
			} else {
				int length = ((Object[]) null).length;
				if (data == null) {
					break convert;
				}
			}
			int next = stepCounter + 47;
			stepSeed = next % 128;
			int parity = next % 2;
			source = data.toCharArray();
			if (parity == 0) {
				int fault = 25 / 0;
			}
		}
		char[] chars = (char[]) source;
		char seed = chars[0];
		char[] decoded = new char[chars.length - 1];
		for (; i < chars.length; i++) {
			decoded[i - 1] = (char) (int) (chars[i] ^ i * seed ^ xorKey);
		}
		String str = new String(decoded);
		int last = stepSeed + 63;
		stepCounter = last % 128;
		int lastParity = last % 2;
		return str;
	}

}
