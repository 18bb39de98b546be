/*
 * Suppresses a repeated connection event: for each status passing DeviceChecks.isCodeTwo it
 * remembers the address and time, and reports a duplicate when the same address (compared
 * case-insensitively) arrives again less than 30 ms later; any other status clears that memory.
 */
package com.solraria.cosma.ble.gatt;

import android.bluetooth.BluetoothDevice;

import com.solraria.cosma.ble.core.connection.util.DeviceChecks;
import com.solraria.kaas.logging.Plop;

public final class DoubleConnectionFilter {
    private LastConnection lastConnection;

    DoubleConnectionFilter() {
    }

    final boolean isDoubleConnection(BluetoothDevice device, int status) {
        if (!DeviceChecks.isCodeTwo(status)) {
            // Clearing here means the first qualifying event after any other status is never a
            // duplicate.
            lastConnection = null;
            return false;
        }

        String address = device.getAddress();

        boolean result = false;

        long diff;

        /// detect a second connection event from the same address within 30 ms
        if (lastConnection != null) {
            diff = System.currentTimeMillis() - lastConnection.timestamp;
            if (lastConnection.address.equalsIgnoreCase(address) && diff < 30) {
                Plop.e("Double connection event observed from device %s", address);
                result = true;
            }
        }

        // Replaced even when a duplicate was found, so timing chains: events at 0, 20 and 45 ms
        // give false, true (20 < 30) and true (25 < 30).
        lastConnection = new LastConnection(address);

        // return will be false if no double connection event occured
        return result;
    }

    static final class LastConnection {
        private final String address;
        private final long timestamp;

        private LastConnection(String address) {
            this.address = address;
            this.timestamp = System.currentTimeMillis();
        }

    }
}
