package com.solraria.cosma.ble.gatt2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The characteristic payload.
 */
public final class CharacteristicPayload {
    /**
     * The bluetooth GATT characteristic.
     */
    private final BluetoothGattCharacteristic characteristic;

    /**
     * The device.
     */
    private final BluetoothDevice device;

    /**
     * The payload.
     */
    private final byte[] payload;

    /**
     * Constructor.
     *
     * @param device         Device.
     * @param characteristic Characteristic.
     * @param payload        Payload sent.
     */
    public CharacteristicPayload(final BluetoothDevice device,
                                 final BluetoothGattCharacteristic characteristic,
                                 final byte[] payload) {
        this.device = device;
        this.characteristic = characteristic;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getPayload.
        this.payload = payload;
    }

    /**
     * Gets the Bluetooth Gatt characteristic.
     *
     * @return Bluetooth Gatt characteristic.
     */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Gets the device.
     *
     * @return Device.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Gets the payload.
     *
     * @return Payload.
     */
    public byte[] getPayload() {
        // Returns the same array instance. It may be null, and ResponseRouter drops null payloads
        // for non-security characteristics.
        return payload;
    }
}
