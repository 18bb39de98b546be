package com.solraria.cosma.core.preferences;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class EncryptedPreferences extends SharedPreferencesStore {
  public EncryptedPreferences(Context context) throws IOException, GeneralSecurityException {
    // Backed by the cosma_encrypted_sensitive_preferences file with AES256_SIV and AES256_GCM
    // schemes; construction can throw.
    super(
        b.r.a.a_2.a(
            "cosma_encrypted_sensitive_preferences",
            b.r.a.b_2.b(b.r.a.b_2.a),
            context,
            b.r.a.a_2.d_2.AES256_SIV,
            b.r.a.a_2.e_2.AES256_GCM));
  }
}
