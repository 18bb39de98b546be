package com.solraria.kaas.core.security.storage;

import android.content.SharedPreferences;

/**
 * Key store of the vault: holds the Base64 text of each wrapped key in the given (encrypted)
 * preferences, one entry per slot. Each auth mode owns one slot.
 */
public class CipherEngine
{
	public enum Slot
	{
		FIRST,
		SECOND
	}

	public enum AuthMode
	{
		OS_PROTECTED(Slot.FIRST),
		APP_PROTECTED(Slot.SECOND);

		final Slot slot;

		AuthMode(Slot slot)
		{
			this.slot = slot;
		}
	}

	private final SharedPreferences prefs;

	public CipherEngine(SharedPreferences preferences)
	{
		prefs = preferences;
	}

	public final void setKey(Slot slot, String key)
	{
		prefs.edit().putString(slot.name(), key).apply();
	}

	public final void saveKey(AuthMode mode, String key)
	{
		setKey(mode.slot, key);
	}

	/**
	 * An absent key reads as "", never null.
	 */
	public final String fetchKey(AuthMode mode)
	{
		return prefs.getString(mode.slot.name(), "");
	}

	public final void clear()
	{
		prefs.edit().clear().apply();
	}
}
