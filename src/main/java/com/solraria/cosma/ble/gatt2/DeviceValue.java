package com.solraria.cosma.ble.gatt2;

import android.bluetooth.BluetoothDevice;

/**
 * Container for information about a device.
 */
public final class DeviceValue {
    /**
     * The device.
     */
    private final BluetoothDevice device;

    /**
     * The value.
     */
    private final int value;

    /**
     * Constructor.
     *
     * @param device Device.
     * @param value  Value.
     */
    public DeviceValue(final BluetoothDevice device, final int value) {
        this.device = device;
        // Both fields are final, so an instance is a fixed pairing of a device with an int value.
        this.value = value;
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
     * Gets the value.
     *
     * @return The value.
     */
    public int getValue() {
        return value;
    }
}
