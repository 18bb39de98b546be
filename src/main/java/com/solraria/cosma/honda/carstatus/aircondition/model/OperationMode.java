/*
 * Maps operation-mode bytes to constants. fromByte tries an exact match first, then treats any
 * byte from 6 to 15 as NOT_USED, and returns null for everything else.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public enum OperationMode {
    OFF((byte) 0),
    NOT_USED((byte) 3),
    HIGH((byte) 1),
    LOW((byte) 2),
    MAX_HOT((byte) 4),
    MAX_COOL((byte) 5),
    INVALID((byte) -1);

    private static final int NOT_USED_HIGH = 0x0F;
    private static final int NOT_USED_LOW = 0x06;

    private final byte nativeStatus;

    OperationMode(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }
    public byte getNativeStatus() {
        return nativeStatus;
    }

    @Nullable
    public static OperationMode fromByte(byte nativeStatus) {
        for (OperationMode type : OperationMode.values()) {
            if (type.nativeStatus == nativeStatus) {
                return type;
            }
        }
        // Example: 0x09 matches no constant but falls in 6..15, giving NOT_USED. 0x10 and -2 fall
        // outside the range and give null, while -1 already matched INVALID.
        if(nativeStatus >= NOT_USED_LOW && nativeStatus <= NOT_USED_HIGH) {
            return NOT_USED;
        }
        return null;
    }
}
