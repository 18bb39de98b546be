/*
 * Maps remote run-time bytes 0 to 3 to constants and back. fromByte returns INVALID for any other
 * byte.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public enum RemoteRuntime {
    NOT_DEFINED((byte) 0),
    MINUTES_10((byte) 1),
    MINUTES_20((byte) 2),
    MINUTES_30((byte) 3),
    INVALID((byte) -1);

    private final byte nativeStatus;

    RemoteRuntime(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    /**
     * For INVALID this returns -1, which is 0xFF as an unsigned byte.
     */
    public byte getNativeStatus() {
        return nativeStatus;
    }

    public static RemoteRuntime fromByte(byte nativeStatus) {
        for (RemoteRuntime type : RemoteRuntime.values()) {
            if (type.nativeStatus == nativeStatus) {
                return type;
            }
        }
        return INVALID;
    }

}
