/*
 * Factory for the TLS handshake object: each get call first resolves a SecurityCoreAsync from the
 * injected provider, then passes it to SecurityModule.provideCrypto and rejects a null result.
 * Because SecureComponent supplies the DoubleCheck-wrapped core provider, the handshaker receives
 * the same core instance as the rest of the component.
 */
package com.solraria.kaas.core.security.keys.di.module;

import com.solraria.kaas.core.security.handshake.TlsHandshakeApi;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CryptoProviderFactory implements Factory {
    private final SecurityModule module;
    private final Provider<SecurityCoreAsync> coreProvider;

    private CryptoProviderFactory(SecurityModule securityModule, Provider<SecurityCoreAsync> provider) {
        module = securityModule;
        coreProvider = provider;
    }

    public static CryptoProviderFactory create(SecurityModule securityModule, Provider<SecurityCoreAsync> provider) {
        return new CryptoProviderFactory(securityModule, provider);
    }

    @Override
    public final Object get() {
        TlsHandshakeApi provideCrypto = module.provideCrypto(coreProvider.get());
        Preconditions.checkNotNull(provideCrypto, "Cannot return null from a non-@Nullable @Provides method");
        return (TlsHandshakeApi) provideCrypto;
    }
}
