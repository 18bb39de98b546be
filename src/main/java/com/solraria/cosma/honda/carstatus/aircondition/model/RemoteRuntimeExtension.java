/*
 * Maps extension bytes 0 to 2 to constants and back through getNativeStatus. fromByte returns
 * INVALID for any other byte, so 3, which is valid for RemoteRuntime, becomes INVALID here.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public enum RemoteRuntimeExtension {
    NOT_DEFINED((byte) 0),
    MINUTES_10((byte) 1),
    MINUTES_20((byte) 2),
    INVALID((byte) -1);

    private final byte nativeStatus;

    RemoteRuntimeExtension(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    public byte getNativeStatus() {
        return nativeStatus;
    }

    public static RemoteRuntimeExtension fromByte(byte nativeStatus) {
        for (RemoteRuntimeExtension type : RemoteRuntimeExtension.values()) {
            if (type.nativeStatus == nativeStatus) {
                return type;
            }
        }
        return INVALID;
    }
}
