package com.solraria.kaas.core.security.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The earlier, unencrypted key storage. SecureStore.syncKeys moves its two entries into the
 * CipherEngine and then clears it.
 */
public final class KeyStoreHelper2
{
	public enum Entry
	{
		FIRST,
		SECOND
	}

	private final SharedPreferences prefs;

	public KeyStoreHelper2(Context context)
	{
		prefs = context.getSharedPreferences(KeyStoreHelper2.class.getName(), Context.MODE_PRIVATE);
	}

	/**
	 * An absent entry reads as "", never null.
	 */
	public final String getKey(Entry entry)
	{
		return prefs.getString(entry.name(), "");
	}

	public final void clear()
	{
		prefs.edit().clear().apply();
	}
}
