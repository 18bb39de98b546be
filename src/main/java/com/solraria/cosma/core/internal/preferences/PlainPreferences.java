package com.solraria.cosma.core.internal.preferences;

import android.content.Context;

import com.solraria.cosma.core.preferences.SharedPreferencesStore;

/**
 * Unencrypted fallback store, built by reflection with a single Context.
 */
public final class PlainPreferences extends SharedPreferencesStore {
    public PlainPreferences(Context context) {
        super(context.getSharedPreferences("cosma_sensitive_preferences", Context.MODE_PRIVATE));
    }
}
