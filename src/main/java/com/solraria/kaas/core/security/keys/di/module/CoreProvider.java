/*
 * Factory that asks SecurityModule.provideCore for a SecurityCoreAsync on every get call and
 * throws a NullPointerException with a fixed message if it is null. It does no caching itself;
 * SecureComponent wraps it in DoubleCheck for that.
 */
package com.solraria.kaas.core.security.keys.di.module;

import com.solraria.kaas.core.security.core.SecurityCoreAsync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreProvider implements Factory {
    private final SecurityModule module;

    private CoreProvider(SecurityModule securityModule) {
        module = securityModule;
    }

    public static CoreProvider create(SecurityModule securityModule) {
        return new CoreProvider(securityModule);
    }

    @Override
    public final Object get() {
        SecurityCoreAsync provideCore = module.provideCore();
        Preconditions.checkNotNull(provideCore, "Cannot return null from a non-@Nullable @Provides method");
        return (SecurityCoreAsync) provideCore;
    }
}
