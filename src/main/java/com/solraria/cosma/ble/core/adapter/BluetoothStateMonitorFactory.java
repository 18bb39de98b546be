/*
 * Dagger factory that builds a BluetoothStateMonitor from a Context provider and a
 * BluetoothAdapter provider. create only stores the two providers; nothing is resolved until get
 * is called.
 */
package com.solraria.cosma.ble.core.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothStateMonitorFactory implements Factory {

    private final Provider<Context> contextProvider;
    private final Provider<BluetoothAdapter> adapterProvider;

    private BluetoothStateMonitorFactory(Provider<Context> contextProvider,
                                         Provider<BluetoothAdapter> adapterProvider) {
        this.contextProvider = contextProvider;
        this.adapterProvider = adapterProvider;
    }

    public static BluetoothStateMonitorFactory create(Provider<Context> contextProvider,
                                                      Provider<BluetoothAdapter> adapterProvider) {
        return new BluetoothStateMonitorFactory(contextProvider, adapterProvider);
    }

    @Override
    public final Object get() {
        final Context context = contextProvider.get();
        final BluetoothAdapter adapter = adapterProvider.get();
        return new BluetoothStateMonitor(context, adapter);
    }
}
