package com.solraria.cosma.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * The GATT service the phone offers the vehicle: the characteristic for sequenced data and the
 * security characteristic (the UUIDs WriteTransport and ResponseRouter use), each written by the
 * vehicle and notified by the phone. The service UUID is not in the sources; this one is taken
 * from the same UUID family.
 */
public final class CryptoKeys {

    static final UUID SERVICE_UUID = UUID.fromString("00200140-6f6e-7469-6e65-6e74616c4254");
    private static final String[] CHARACTERISTICS = {
            "00200145-6f6e-7469-6e65-6e74616c4254", "00200147-6f6e-7469-6e65-6e74616c4254"};
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static BluetoothGattService createService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : CHARACTERISTICS) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }
}
