/*
 * Dagger members injector for BlePlugin. It holds one provider per injected field, and
 * injectMembers takes a value from each provider and writes it straight into the plugin's
 * package-private fields. Each static inject method sets one field from an argument without using
 * the providers, so it can be called on its own.
 */
package com.solraria.cosma.ble;

import android.bluetooth.BluetoothAdapter;

import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.ble.core.adapter.BluetoothStateMonitor;
import com.solraria.cosma.ble.plugin.BleCommunicationPlugin;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BlePluginMembersInjector implements MembersInjector<BlePlugin> {
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;
    private final Provider<Sequencer> phoneIdControllerProvider;
    private final Provider<BleCommunicationPlugin> connectionManagerProvider;
    private final Provider<BluetoothStateMonitor> hardwareStateObserverProvider;

    public BlePluginMembersInjector(Provider<BluetoothAdapter> bluetoothAdapterProvider,
                                    Provider<Sequencer> phoneIdControllerProvider,
                                    Provider<BleCommunicationPlugin> connectionManagerProvider,
                                    Provider<BluetoothStateMonitor> hardwareStateObserverProvider) {
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
        this.phoneIdControllerProvider = phoneIdControllerProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.hardwareStateObserverProvider = hardwareStateObserverProvider;
    }

    @Override
    public void injectMembers(BlePlugin instance) {
        // get() is called on each provider at every injection, so whether instances are shared
        // depends on how each provider is scoped.
        injectBluetoothAdapter(instance, bluetoothAdapterProvider.get());
        injectPhoneIdController(instance, phoneIdControllerProvider.get());
        injectConnectionManager(instance, connectionManagerProvider.get());
        injectHardwareStateObserver(instance, hardwareStateObserverProvider.get());
    }

    /**
     * Must stay in BlePlugin's package, because the fields it assigns are package-private.
     */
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
