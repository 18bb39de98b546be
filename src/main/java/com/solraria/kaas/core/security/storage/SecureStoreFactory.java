/*
 * Builds SecureStore instances for Dagger from one KeyStoreHelper2 provider and one CipherEngine
 * provider. get asks both providers for a value on every call and passes them to the static
 * create, which callers can also use directly.
 */
package com.solraria.kaas.core.security.storage;

public final class SecureStoreFactory implements dagger.internal.Factory<SecureStore> {
  private final javax.inject.Provider<KeyStoreHelper2> keyStoreHelperProvider;
  private final javax.inject.Provider<CipherEngine> cipherEngineProvider;

  public SecureStoreFactory(
      javax.inject.Provider<KeyStoreHelper2> keyStoreHelperProvider,
      javax.inject.Provider<CipherEngine> cipherEngineProvider) {
    this.keyStoreHelperProvider = keyStoreHelperProvider;
    this.cipherEngineProvider = cipherEngineProvider;
  }

  @Override
  public SecureStore get() {
    // How often instances are shared depends on the providers, since this asks them anew each
    // time.
    return create(keyStoreHelperProvider.get(), cipherEngineProvider.get());
  }

  public static SecureStore create(
      KeyStoreHelper2 keyStoreHelper, CipherEngine cipherEngine) {
    return new SecureStore(keyStoreHelper, cipherEngine);
  }
}
