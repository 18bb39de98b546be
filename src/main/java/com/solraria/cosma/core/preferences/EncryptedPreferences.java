/*
 * Builds a SharedPreferencesStore over an AndroidX EncryptedSharedPreferences file, so every store
 * operation goes through encryption.
 */
package com.solraria.cosma.core.preferences;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class EncryptedPreferences extends SharedPreferencesStore {
  public EncryptedPreferences(Context context) throws IOException, GeneralSecurityException {
    // Creates or reuses the AES256-GCM master key. Keys are encrypted deterministically with
    // AES256-SIV, so lookups by name still work, and values with AES256-GCM. Failures surface as
    // IOException or GeneralSecurityException.
    super(
        androidx.security.crypto.EncryptedSharedPreferences.create(
            "cosma_encrypted_sensitive_preferences",
            androidx.security.crypto.MasterKeys.getOrCreate(androidx.security.crypto.MasterKeys.AES256_GCM_SPEC),
            context,
            androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM));
  }
}
