/*
 * Dagger-style component that wires one SecurityModule into a SecurityControllerImpl. The
 * constructor wraps each module factory in DoubleCheck, so each provider builds its object once
 * and then returns that same instance for the component's lifetime. The TLS handshaker and DESFire
 * authenticator factories both receive coreProvider, so they share the single SecurityCoreAsync
 * that inject also hands out directly. inject pulls from these providers and passes each result to
 * a SecurityControllerInjector setter, while the vault manager and secure session are assembled
 * anew on each call from the cached parts.
 */
package com.solraria.kaas.core.security.keys.di.component;

import com.solraria.kaas.core.security.controller.SecurityControllerImpl;
import com.solraria.kaas.core.security.controller.SecurityControllerInjector;
import com.solraria.kaas.core.security.controller.VaultManagerImpl;
import com.solraria.kaas.core.security.desfire.auth.DesfireAuthenticator;
import com.solraria.kaas.core.security.handshake.TlsHandshakeApi;
import com.solraria.kaas.core.security.storage.CipherEngine;
import com.solraria.kaas.core.security.storage.KeyStoreHelper2;
import com.solraria.kaas.core.security.storage.SecureStoreFactory;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.keys.di.module.CipherProvider;
import com.solraria.kaas.core.security.keys.di.module.CoreProvider;
import com.solraria.kaas.core.security.keys.di.module.CryptoProviderFactory;
import com.solraria.kaas.core.security.keys.di.module.EngineProvider;
import com.solraria.kaas.core.security.keys.di.module.KeyFactoryProvider;
import com.solraria.kaas.core.security.keys.di.module.SecurityModule;
import com.solraria.kaas.core.security.keys.di.module.StorageProvider;
import com.solraria.kaas.core.security.keys.di.module.VaultProvider;
import com.solraria.kaas.core.security.provider.vault.Vault;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecureComponent implements Injector {
    private Provider<KeyStoreHelper2> factoryProvider;
    private final SecurityModule module;
    private Provider<CipherEngine> cipherProvider;
    private Provider<SecurityCoreAsync> coreProvider;
    private Provider<TlsHandshakeApi> cryptoProvider;
    private Provider<DesfireAuthenticator> storageProvider;
    private Provider<Vault> vaultProvider;

    private SecureComponent(SecurityModule securityModule) {
        module = securityModule;
        // coreProvider must be assigned first because the crypto and storage factories below take
        // it as their dependency.
        coreProvider = DoubleCheck.provider(CoreProvider.create(securityModule));
        cryptoProvider = DoubleCheck.provider(CryptoProviderFactory.create(securityModule, coreProvider));
        storageProvider = DoubleCheck.provider(StorageProvider.create(securityModule, coreProvider));
        vaultProvider = DoubleCheck.provider(VaultProvider.create(securityModule));
        cipherProvider = DoubleCheck.provider(EngineProvider.create(securityModule));
        factoryProvider = DoubleCheck.provider(KeyFactoryProvider.create(securityModule));
    }

    /**
     * Package-private entry used by Builder; the byte argument is ignored and only selects this
     * overload.
     */
    SecureComponent(SecurityModule securityModule, byte marker) {
        this(securityModule);
    }

    @Override
    public final void inject(SecurityControllerImpl securityControllerImpl) {
        SecurityControllerInjector.injectTlsProvider(securityControllerImpl, cryptoProvider.get());
        SecurityControllerInjector.injectDesfireAuth(securityControllerImpl, storageProvider.get());
        // A new VaultManagerImpl is made on every inject call from the cached vault, cipher engine
        // and core, then passed through the module's provideCipher, which returns it unchanged.
        SecurityControllerInjector.injectVaultManager(securityControllerImpl,
                CipherProvider.provide(module,
                        new VaultManagerImpl(vaultProvider.get(), cipherProvider.get(), coreProvider.get())));
        SecurityControllerInjector.injectCryptoProvider(securityControllerImpl, coreProvider.get());
        // Also created anew per call, combining the cached key-store helper with the same cipher
        // engine instance the vault manager uses.
        SecurityControllerInjector.injectSecureSession(securityControllerImpl, SecureStoreFactory.create(factoryProvider.get(), cipherProvider.get()));
    }

    public static final class Builder {
        private SecurityModule module;

        private Builder() {}

        Builder(byte marker) {
            this();
        }

        public final Injector build() {
            // Throws if module was never set, so module must be called before build.
            Preconditions.checkBuilderRequirement(module, SecurityModule.class);
            return new SecureComponent(module, (byte) 0);
        }

        public final Builder module(SecurityModule securityModule) {
            Preconditions.checkNotNull(securityModule);
            module = securityModule;
            return this;
        }
    }
}
