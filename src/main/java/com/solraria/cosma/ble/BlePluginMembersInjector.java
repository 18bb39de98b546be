package com.solraria.cosma.ble;

import android.bluetooth.BluetoothAdapter;

import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.ble.core.adapter.BluetoothStateMonitor;
import com.solraria.cosma.ble.plugin.BleCommunicationPlugin;

import f.b_2;

/**
 * These static setters write BlePlugin's package-visible fields directly, which is why those
 * fields are not private; renaming a field means changing its setter here.
 */
public final class BlePluginMembersInjector implements b_2<BlePlugin> {

    public static void injectBluetoothAdapter(
            BlePlugin instance, BluetoothAdapter bluetoothAdapter) {
        instance.bluetoothAdapter = bluetoothAdapter;
    }

    public static void injectPhoneIdController(
            BlePlugin instance, Sequencer phoneIdController) {
        instance.phoneIdController = phoneIdController;
    }

    public static void injectConnectionManager(
            BlePlugin instance, BleCommunicationPlugin connectionManager) {
        instance.connectionManager = connectionManager;
    }

    public static void injectHardwareStateObserver(
            BlePlugin instance, BluetoothStateMonitor hardwareStateObserver) {
        instance.hardwareStateObserver = hardwareStateObserver;
    }
}
