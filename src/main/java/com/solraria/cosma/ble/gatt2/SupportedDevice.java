package com.solraria.cosma.ble.gatt2;

import android.bluetooth.BluetoothDevice;

import com.solraria.cosma.ble.core.connection.util.DeviceChecks;

/**
 * Container for information about supported devices.
 */
public final class SupportedDevice {
    /**
     * The device.
     */
    private final BluetoothDevice device;

    /**
     * The state of the device.
     */
    private final int state;

    /**
     * Constructor.
     *
     * @param device Device.
     * @param state  The state.
     */
    public SupportedDevice(final BluetoothDevice device, final int state) {
        this.device = device;
        this.state = state;
    }

    /**
     * Gets if is supported.
     *
     * @return Is supported.
     */
    public boolean isSupported() {
        // Supported only when the stored state passes DeviceChecks.isCodeTwo. The state is fixed
        // at construction, so the answer never changes.
        return DeviceChecks.isCodeTwo(this.state);
    }

    /**
     * Gets the device.
     *
     * @return Device.
     */
    public BluetoothDevice getDevice() {
        return device;
    }
}
