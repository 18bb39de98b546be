/*
 * Factory that obtains a CipherEngine from SecurityModule.provideEngine on each get call and
 * throws if it is null; exceptions from building the engine or loading its replacement class
 * surface unchanged from get. SecureComponent caches the result through DoubleCheck.
 */
package com.solraria.kaas.core.security.keys.di.module;

import com.solraria.kaas.core.security.storage.CipherEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EngineProvider implements Factory {
    private final SecurityModule module;

    private EngineProvider(SecurityModule securityModule) {
        module = securityModule;
    }

    public static EngineProvider create(SecurityModule securityModule) {
        return new EngineProvider(securityModule);
    }

    @Override
    public final Object get() {
        CipherEngine provideEngine = module.provideEngine();
        Preconditions.checkNotNull(provideEngine, "Cannot return null from a non-@Nullable @Provides method");
        return (CipherEngine) provideEngine;
    }
}
