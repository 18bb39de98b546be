/*
 * Typed wrapper over a SharedPreferences instance, addressed through a fixed enum of full key-name
 * strings. Each setter opens its own editor and commits with apply(), so writes are not batched
 * together. Getters fall back to 0, false or a caller-given default when a key is absent.
 */
package com.solraria.cosma.core.preferences;

import android.content.SharedPreferences;

public class SharedPreferencesStore extends PreferencesBase {
  public enum PreferenceKey {
    API_KEY("com.solraria.cosma.core.API_KEY"),
    SECRET_KEY("com.solraria.cosma.core.SECRET_KEY"),
    SESSION_OPEN("com.solraria.cosma.core.SESSION_OPEN"),
    BASE_URL("com.solraria.cosma.core.KAAS_URL"),
    MIDDLEWARE_PUBLIC("com.solraria.cosma.core.MIDDLEWARE_PUBLIC_KEY"),
    RTC_TIME_DIFF("com.solraria.cosma.core.RTC_TIME_DIFF");

    /**
     * The actual SharedPreferences key name used by every getter and setter.
     */
    final String closeSession;

    PreferenceKey(String closeSession) {
      this.closeSession = closeSession;
    }
  }

  private SharedPreferences prefs;

  public SharedPreferencesStore(SharedPreferences preferences) {
    prefs = preferences;
  }

  /**
   * Only the key matters here; the value argument is ignored.
   */
  private static void removeEntry(SharedPreferences.Editor editor, String key, Object value) {
    editor.remove(key);
  }

  public final void clearAll() {
    SharedPreferences.Editor editor = prefs.edit();
    // Removals are queued on one editor and applied together. This empties the whole file,
    // including keys that are not listed in PreferenceKey.
    prefs.getAll().forEach((key, val) -> SharedPreferencesStore.removeEntry(editor, key, val));
    editor.apply();
  }

  /**
   * This method can only set a flag to true; the only way to drop it is clearAll.
   */
  public final void setFlag(PreferenceKey key) {
    prefs.edit().putBoolean(key.closeSession, true).apply();
  }

  public final void setLongValue(PreferenceKey key, long value) {
    prefs.edit().putLong(key.closeSession, value).apply();
  }

  public final void setStringValue(PreferenceKey key, String value) {
    prefs.edit().putString(key.closeSession, value).apply();
  }

  public final long getLongValue(PreferenceKey key) {
    // Returns 0 when the key was never written.
    return prefs.getLong(key.closeSession, 0);
  }

  public final String getStringValue(PreferenceKey key, String defaultValue) {
    return prefs.getString(key.closeSession, defaultValue);
  }

  public final boolean getFlag(PreferenceKey key) {
    return prefs.getBoolean(key.closeSession, false);
  }
}
