package com.solraria.cosma.ble;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.system.HardwareStateEvent;

/**
 * Provides possible {@link HardwareStateEvent}s for the Bluetooth LE plugin.
 *
 */
@Keep
public enum BleHardwareStateEvent implements HardwareStateEvent {

    /**
     * Bluetooth not enabled on the phone.
     */
    BLUETOOTH_DISABLED

}
