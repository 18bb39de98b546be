package com.solraria.cosma.ble;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.CommunicationController;

/**
 * Provides possible {@link CommunicationController.StartResult}s for the Bluetooth LE plugin.
 *
 */
@Keep
public enum BleStartResult implements CommunicationController.StartResult {

    /**
     * Bluetooth not available or not enabled on the phone.
     */
    ERROR_BLUETOOTH_DISABLED,

    /**
     * Missing Bluetooth LE advertiser.
     */
    ERROR_ADVERTISING_NOT_SUPPORTED,

    /**
     * {@link android.bluetooth.le.BluetoothLeAdvertiser} is supported, but using multiple advertisement
     * is not supported.
     */
    ERROR_MULTIPLE_ADVERTISEMENTS_NOT_SUPPORTED,

    /**
     * Unknown error during initialization.
     */
    ERROR_UNKNOWN

    ;


    /**
     * Every value here is a failure, so this is always false; success is reported with
     * CommunicationController.DefaultStartResult.SUCCESSFUL instead.
     */
    @Override
    public final boolean isSuccessful() {
        return false;
    }
}
