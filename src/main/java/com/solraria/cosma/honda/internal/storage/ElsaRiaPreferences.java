package com.solraria.cosma.honda.internal.storage;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import io.reactivex.Single;

/**
 * Utility to store and retrieve in the Honda Cosma related settings, using Android {@link SharedPreferences}.
 */
public class ElsaRiaPreferences {

    private final SharedPreferences sharedPreferences;

    /**
     * All reads and writes go through this one SharedPreferences instance, looked up by each Key's
     * preferenceKey string.
     */
    public ElsaRiaPreferences(final SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Get a Boolean value for the key
     *
     * @param key          Setting identifier
     * @param defaultValue Value to be returned if missing
     * @return Boolean value identified by the given key
     */
    public Single<Boolean> getBoolean(final Key key, final boolean defaultValue) {
        // SharedPreferences.getBoolean returns defaultValue only when the key is absent. If the
        // key holds a value of another type, it throws ClassCastException.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(key.preferenceKey, defaultValue));
    }

    /**
     * Get an Integer value for the key
     *
     * @param key          Setting identifier
     * @param defaultValue Value to be returned if missing
     * @return Integer value identified by the given key
     */
    public Single<Integer> getInt(final Key key, final int defaultValue) {
        // A value saved under this key with saveLong or saveString makes getInt throw
        // ClassCastException instead of returning the default.
        return Single.fromCallable(() -> sharedPreferences.getInt(key.preferenceKey, defaultValue));
    }

    /**
     * Get a Long value for the key
     *
     * @param key          Setting identifier
     * @param defaultValue Value to be returned if missing
     * @return Long value identified by the given key
     */
    public Single<Long> getLong(final Key key, final long defaultValue) {
        // Keys are not bound to a type. Reading with a getter that does not match the one used to
        // save throws rather than falling back.
        return Single.fromCallable(() -> sharedPreferences.getLong(key.preferenceKey, defaultValue));
    }

    /**
     * Get a String value for the key
     *
     * @param key          Setting identifier
     * @param defaultValue Value to be returned if missing
     * @return String value identified by the given key
     */
    public Single<String> getString(final Key key, final String defaultValue) {
        // Returns defaultValue when nothing is stored, including after saveString was called with
        // null.
        return Single.fromCallable(() -> sharedPreferences.getString(key.preferenceKey, defaultValue));
    }

    /**
     * Save a Boolean {@code value} with the given key
     *
     * @param key   Setting identifier
     * @param value Value to store
     * @return Single indicating the operation's result
     */
    @SuppressLint("ApplySharedPref")
    public Single<Boolean> saveBoolean(final Key key, final boolean value) {
        // commit() writes synchronously and reports success as a boolean. apply() returns nothing,
        // so the lint warning that prefers it is suppressed to keep that result.
        return Single.fromCallable(() -> sharedPreferences.edit().putBoolean(key.preferenceKey, value).commit());
    }

    /**
     * Save an Integer {@code value} with the given key
     *
     * @param key   Setting identifier
     * @param value Value to store
     * @return Single indicating the operation's result
     */
    @SuppressLint("ApplySharedPref")
    public Single<Boolean> saveInt(final Key key, final int value) {
        return Single.fromCallable(() -> sharedPreferences.edit().putInt(key.preferenceKey, value).commit());
    }

    /**
     * Save a Long {@code value} with the given key
     *
     * @param key   Setting identifier
     * @param value Value to store
     * @return Single indicating the operation's result
     */
    @SuppressLint("ApplySharedPref")
    public Single<Boolean> saveLong(final Key key, final long value) {
        return Single.fromCallable(() -> sharedPreferences.edit().putLong(key.preferenceKey, value).commit());
    }

    /**
     * Save a String {@code value} with the given key
     *
     * @param key   Setting identifier
     * @param value Value to store
     * @return Single indicating the operation's result
     */
    @SuppressLint("ApplySharedPref")
    public Single<Boolean> saveString(final Key key, final String value) {
        // SharedPreferences treats a null value as a removal, so a later getString returns the
        // caller's default.
        return Single.fromCallable(() -> sharedPreferences.edit().putString(key.preferenceKey, value).commit());
    }

    /**
     * Predefined keys to retrieve/write data from SharedPreferences
     */
    public enum Key {

        /**
         * The stored name is the string argument, not the constant name. Changing a string strands
         * values already saved under the old one.
         */
        IGNORE_NFC_MESSAGES("IGNORE_NFC_MESSAGES"),
        IGNORE_NFC_MESSAGES_WHEN_LOCKED("IGNORE_NFC_MESSAGES_WHEN_LOCKED"),
        VEHICLE_WARNING_TIMER_VALUE("VEHICLE_WARNING_TIMER_VALUE"),
        BUZZER_VOLUME_VALUE("BUZZER_VOLUME_VALUE");

        private final String preferenceKey;

        Key(final String key) {
            this.preferenceKey = key;
        }
    }

}
