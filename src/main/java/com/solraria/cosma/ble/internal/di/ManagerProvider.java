/*
 * Supplies the BluetoothManager that ContextModule obtains from a Context. It works either as a
 * Factory that reads the context provider on each get, or through the static provideManager proxy
 * that DaggerBleComponent calls directly. On both paths a null manager becomes a
 * NullPointerException with the Dagger message before it can reach the adapter lookup.
 */
package com.solraria.cosma.ble.internal.di;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManagerProvider implements Factory {
    /**
     * Return a new provider for the method {@link ContextModule#provideManager(Context)}.
     */
    public static ManagerProvider create(ContextModule module, Provider<Context> contextProvider) {
        return new ManagerProvider(module, contextProvider);
    }

    /**
     * Proxy for the method {@link ContextModule#provideManager(Context)} that returns the provided value.
     */
    public static BluetoothManager provideManager(ContextModule module, Context context) {
        BluetoothManager manager = module.provideManager(context);
        Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }

    @Override
    public final Object get() {
        // Nothing is cached, so every get repeats the system service lookup with whatever context
        // the provider returns.
        BluetoothManager manager = module.provideManager(contextProvider.get());
        Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }

    private final ContextModule module;
    private final Provider<Context> contextProvider;

    private ManagerProvider(ContextModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }
}
