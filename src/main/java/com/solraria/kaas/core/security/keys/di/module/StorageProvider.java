/*
 * Factory for the DESFire authenticator: each get call resolves a SecurityCoreAsync from the given
 * provider and hands it to SecurityModule.provideStorage, which wraps it in a
 * DesfireAuthenticatorImpl; a null result throws. SecureComponent passes it the same cached core
 * provider as CryptoProviderFactory, so both share one core instance.
 */
package com.solraria.kaas.core.security.keys.di.module;

import com.solraria.kaas.core.security.desfire.auth.DesfireAuthenticator;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageProvider implements Factory {
    private final SecurityModule module;
    private final Provider<SecurityCoreAsync> coreProvider;

    private StorageProvider(SecurityModule securityModule, Provider<SecurityCoreAsync> provider) {
        module = securityModule;
        coreProvider = provider;
    }

    public static StorageProvider create(SecurityModule securityModule, Provider<SecurityCoreAsync> provider) {
        return new StorageProvider(securityModule, provider);
    }

    @Override
    public final Object get() {
        DesfireAuthenticator provideStorage = module.provideStorage(coreProvider.get());
        Preconditions.checkNotNull(provideStorage, "Cannot return null from a non-@Nullable @Provides method");
        return (DesfireAuthenticator) provideStorage;
    }
}
