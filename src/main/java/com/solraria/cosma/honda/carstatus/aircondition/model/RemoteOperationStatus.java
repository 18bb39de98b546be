/*
 * Maps remote-operation bytes 0, 1 and 2 to constants. fromByte returns INVALID for any other
 * byte, and 0xFF also reaches INVALID through its own code of -1.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public enum RemoteOperationStatus {
    STOPPED((byte) 0),
    REMOTE_TIMER_IN_PROGRESS((byte) 1),
    REMOTE_TIMER_NOT_POSSIBLE((byte) 2),
    INVALID((byte) -1);

    /**
     * No getter exposes this code, so it serves only the lookup.
     */
    private final byte nativeStatus;

    RemoteOperationStatus(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    public static RemoteOperationStatus fromByte(byte nativeStatus) {
        for (RemoteOperationStatus type : RemoteOperationStatus.values()) {
            if (type.nativeStatus == nativeStatus) {
                return type;
            }
        }
        return INVALID;
    }
}
