package com.solraria.kaas.core.security.storage;

public final class SecureStoreFactory implements f.c.b_2<SecureStore> {
  public static SecureStore create(
      KeyStoreHelper2 keyStoreHelper, CipherEngine cipherEngine) {
    return new SecureStore(keyStoreHelper, cipherEngine);
  }
}
