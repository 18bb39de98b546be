package com.solraria.cosma.ble.gatt2;

import android.bluetooth.BluetoothDevice;

import com.solraria.cosma.ble.core.connection.util.DeviceChecks;

/**
 * Container for device state information.
 */
public final class DeviceAvailability {
    /**
     * The device.
     */
    private final BluetoothDevice device;

    /**
     * The device state.
     */
    private final int state;

    /**
     * Constructor.
     *
     * @param device Device.
     * @param state  Device State.
     */
    public DeviceAvailability(final BluetoothDevice device, final int state) {
        this.device = device;
        this.state = state;
    }

    /**
     * Gets the device.
     *
     * @return The device.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Gets if the device is available.
     *
     * @return Is available.
     */
    public boolean isAvailable() {
        // Available only when the state passes DeviceChecks.isZero. WriteTransport treats any
        // other state as a failed write.
        return DeviceChecks.isZero(this.state);
    }
}
