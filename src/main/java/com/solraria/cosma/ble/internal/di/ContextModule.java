/*
 * Holds the Context for the BLE component, turns a given Context into a BluetoothManager through
 * the system Bluetooth service, and turns a manager into its adapter.
 */
package com.solraria.cosma.ble.internal.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    BluetoothAdapter provideAdapter(BluetoothManager manager) {
        return manager.getAdapter();
    }

    BluetoothManager provideManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    Context provideContext() {
        return context;
    }
}
