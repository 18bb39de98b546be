/*
 * Checked exception raised when BLE advertising fails to start, carrying the platform's numeric
 * error code in its message.
 */
package com.solraria.cosma.ble.advertising;

@SuppressWarnings("WeakerAccess")
public class AdvertisingException extends Exception {
    AdvertisingException(final int advertisingErrorCode) {
        super("Starting BLE advertising failed with error code " + advertisingErrorCode);
    }
}
