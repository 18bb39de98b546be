package com.solraria.cosma.ble.gatt2;

/**
 * Container for GATT connection errors.
 */
public class GattConnectionException extends Exception {
    /**
     * Constructor.
     *
     * @param message Error message.
     */
    public GattConnectionException(final String message) {
        super(message);
    }
}
