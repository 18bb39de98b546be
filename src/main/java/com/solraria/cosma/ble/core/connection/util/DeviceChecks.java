/*
 * Small static checks on integer codes and on whether a GATT connection belongs to a given
 * Bluetooth device.
 */
package com.solraria.cosma.ble.core.connection.util;

import android.bluetooth.BluetoothDevice;

import com.solraria.cosma.ble.gatt2.GattConnection;

public final class DeviceChecks {
  public DeviceChecks(byte ignored) {}

  public static boolean isZero(int code) {
    return (0 == code);
  }

  public static boolean isCodeTwo(int code) {
    return (2 == code);
  }

  public static boolean matchesDeviceAddress(GattConnection connection, BluetoothDevice device) {
    if (connection == null || device == null) return false;

    BluetoothDevice candidate = connection.getDevice();
    if (candidate == null) return false;
    if (candidate.getAddress() == null) return false;

    // Addresses compare case-insensitively, so "aa:bb" matches "AA:BB"; a null address on the
    // given device also yields false.
    return (candidate.getAddress().equalsIgnoreCase(device.getAddress()));
  }
}
