/*
 * Dagger Factory that hands out the Context stored in ContextModule, throwing a
 * NullPointerException with the Dagger message if the module holds null. It keeps no cache and
 * reads the module on each get.
 */
package com.solraria.cosma.ble.internal.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory {
    /**
     * Return a new provider for the method {@link ContextModule#provideContext()}.
     */
    public static ContextProvider create(ContextModule module) {
        return new ContextProvider(module);
    }

    @Override
    public final Object get() {
        Context context = module.provideContext();
        Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }

    private final ContextModule module;

    private ContextProvider(ContextModule module) {
        this.module = module;
    }
}
