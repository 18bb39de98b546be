package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public enum DefrosterSetting {

    /**
     * Mode 0: No request
     */
    NO_REQUEST((byte) 0x00),

    /**
     * Mode 1: On
     */
    ON((byte) 0x01),

    /**
     * Mode 2: Off
     */
    OFF((byte) 0x02);

    private final byte nativeStatus;

    /**
     * Constructor
     *
     * @param nativeStatus Native status
     */
    DefrosterSetting(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    /**
     * Get defroster setting by native status
     *
     * @param nativeStatus Native status
     * @return Defroster setting
     */
    @Nullable
    public static DefrosterSetting fromByte(byte nativeStatus) {

        // Only codes 0x00 to 0x02 match.
        for (DefrosterSetting type : DefrosterSetting.values()) {
            if (type.nativeStatus == nativeStatus) {
                return type;
            }
        }

        // There is no INVALID constant here, so an unknown code such as 0x03 gives null.
        return null;
    }
}
