/*
 * Dagger factory for GattServerManager: get() takes one value from each of its four providers and
 * hands them to the static create(), which constructs the manager.
 */
package com.solraria.cosma.ble.gatt;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GattServerFactory implements Factory<GattServerManager> {
    private final Provider<CryptoKeys> serviceProvider;
    private final Provider<BluetoothManager> bluetoothManagerProvider;
    private final Provider<Context> contextProvider;
    private final Provider<DoubleConnectionFilter> doubleConnectionFilterProvider;

    public GattServerFactory(Provider<CryptoKeys> serviceProvider, Provider<BluetoothManager> bluetoothManagerProvider,
                             Provider<Context> contextProvider, Provider<DoubleConnectionFilter> doubleConnectionFilterProvider) {
        this.serviceProvider = serviceProvider;
        this.bluetoothManagerProvider = bluetoothManagerProvider;
        this.contextProvider = contextProvider;
        this.doubleConnectionFilterProvider = doubleConnectionFilterProvider;
    }

    @Override
    public GattServerManager get() {
        // The providers are queried again on every get(), so whether the keys, manager, context or
        // filter are shared depends on those providers.
        return create(serviceProvider.get(), bluetoothManagerProvider.get(), contextProvider.get(),
                doubleConnectionFilterProvider.get());
    }

    public static GattServerManager create(
            CryptoKeys service,
            BluetoothManager bluetoothManager,
            Context context,
            Object pDoubleConnectionFilter
    ) {
        // The filter arrives as Object and is cast here, so an argument of any other non-null type
        // throws ClassCastException.
        return new GattServerManager(service, bluetoothManager, context, (DoubleConnectionFilter) pDoubleConnectionFilter);
    }
}
