/*
 * Supplies the BluetoothAdapter that ContextModule derives from a BluetoothManager. It works
 * either as a Dagger Factory whose get fetches a fresh manager from the stored provider on every
 * call, or through the static provideAdapter for callers that already hold a manager. Both paths
 * turn a null adapter into a NullPointerException carrying the Dagger message.
 */
package com.solraria.cosma.ble.internal.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdapterProvider implements Factory {
    /**
     * Return a new provider for the method {@link ContextModule#provideAdapter(BluetoothManager)}.
     */
    public static AdapterProvider create(ContextModule module, Provider<BluetoothManager> managerProvider) {
        return new AdapterProvider(module, managerProvider);
    }

    /**
     * Proxy for the method {@link ContextModule#provideAdapter(BluetoothManager)} that returns the provided value.
     */
    public static BluetoothAdapter provideAdapter(ContextModule module, BluetoothManager manager) {
        // ContextModule only asks the manager for its adapter, so if that yields null the next
        // check throws instead of injecting null.
        BluetoothAdapter adapter = module.provideAdapter(manager);
        Preconditions.checkNotNull(adapter, "Cannot return null from a non-@Nullable @Provides method");
        return adapter;
    }


    @Override
    public final Object get() {
        // Nothing is cached here, so each get repeats the manager and adapter lookup.
        BluetoothAdapter adapter = module.provideAdapter(managerProvider.get());
        Preconditions.checkNotNull(adapter, "Cannot return null from a non-@Nullable @Provides method");
        return adapter;
    }

    private final ContextModule module;
    private final Provider<BluetoothManager> managerProvider;

    private AdapterProvider(ContextModule module, Provider<BluetoothManager> managerProvider) {
        this.module = module;
        this.managerProvider = managerProvider;
    }
}
