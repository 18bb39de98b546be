package com.solraria.cosma.ble.internal.di;

import android.content.Context;

import f.c.b_2;
import f.c.c_2;

/**
 * Returns the Context stored in ContextModule. Every get call hands out that same object.
 */
public final class ContextProvider implements b_2 {
    /**
     * Return a new provider for the method {@link ContextModule#provideContext()}.
     */
    public static ContextProvider create(ContextModule module) {
        return new ContextProvider(module);
    }

    @Override
    public final Object get() {
        Context context = module.provideContext();
        // A ContextModule built with a null context meets this check on every get call.
        c_2.a(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }

    private final ContextModule module;

    private ContextProvider(ContextModule module) {
        this.module = module;
    }
}
