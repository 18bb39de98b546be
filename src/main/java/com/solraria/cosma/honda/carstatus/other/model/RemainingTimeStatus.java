/*
 * Converts a raw byte into a remaining-time status by matching each constant's stored byte.
 */
package com.solraria.cosma.honda.carstatus.other.model;

import androidx.annotation.Keep;

@Keep
public enum RemainingTimeStatus {
    DISABLED((byte)0x00),
    NOT_STARTING((byte)0x1f);

    private final byte nativeStatus;

    RemainingTimeStatus(byte val) {
        nativeStatus = val;
    }

    public static RemainingTimeStatus fromByte(byte val) {
        for (RemainingTimeStatus status : RemainingTimeStatus.values()) {
            if (status.nativeStatus == val) {
                return status;
            }
        }

        // An unmatched byte such as 0x01 yields null rather than a fallback constant, so callers
        // must check the result.
        return null;
    }
}
