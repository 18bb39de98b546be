package com.solraria.cosma.ble.gatt;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import f.c.b_2;

public final class GattServerFactory implements b_2<GattServerManager> {

    /**
     * pDoubleConnectionFilter is typed Object. Passing anything other than a
     * DoubleConnectionFilter throws ClassCastException here.
     */
    public static GattServerManager create(
            CryptoKeys service,
            BluetoothManager bluetoothManager,
            Context context,
            Object pDoubleConnectionFilter
    ) {
        return new GattServerManager(service, bluetoothManager, context, (DoubleConnectionFilter) pDoubleConnectionFilter);
    }
}
