/*
 * Maps a raw byte code to a battery warm-up state.
 */
package com.solraria.cosma.honda.carstatus.other.model;

import androidx.annotation.Keep;

@Keep
public enum BatteryWarmUpStatus {
    STOPPED((byte)0x00),
    IN_PROGRESS((byte)0x01);

    private final byte nativeStatus;

    BatteryWarmUpStatus(byte val) {
        nativeStatus = val;
    }

    public static BatteryWarmUpStatus fromByte(byte val) {
        for (BatteryWarmUpStatus status : BatteryWarmUpStatus.values()) {
            if (status.nativeStatus == val) {
                return status;
            }
        }
        // Any byte other than 0x00 or 0x01, such as 0x02, yields STOPPED rather than null.
        return STOPPED;
    }
}
