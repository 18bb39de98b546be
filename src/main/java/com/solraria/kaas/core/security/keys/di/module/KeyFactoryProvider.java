/*
 * Factory that builds a KeyStoreHelper2 through SecurityModule.provideKeyFactory on every get
 * call, throwing if the module returns null. It depends on no other provider; SecureComponent
 * caches its result and pairs it with the cipher engine for the secure session.
 */
package com.solraria.kaas.core.security.keys.di.module;

import com.solraria.kaas.core.security.storage.KeyStoreHelper2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KeyFactoryProvider implements Factory {
    private final SecurityModule module;

    private KeyFactoryProvider(SecurityModule securityModule) {
        module = securityModule;
    }

    public static KeyFactoryProvider create(SecurityModule securityModule) {
        return new KeyFactoryProvider(securityModule);
    }

    @Override
    public final Object get() {
        KeyStoreHelper2 provideKeyFactory = module.provideKeyFactory();
        Preconditions.checkNotNull(provideKeyFactory, "Cannot return null from a non-@Nullable @Provides method");
        return (KeyStoreHelper2) provideKeyFactory;
    }
}
