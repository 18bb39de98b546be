/*
 * Two connection events that report whether the device has become ready or has disconnected.
 */
package com.solraria.cosma.honda.connection;

import androidx.annotation.Keep;

@Keep
public enum ConnectionEvent {

    DEVICE_READY,

    DEVICE_DISCONNECTED
}
