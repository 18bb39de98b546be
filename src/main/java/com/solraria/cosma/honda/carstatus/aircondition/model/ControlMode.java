package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

/**
 * Climate control mode decoded from a native byte. Codes 0x00 to 0x0A are the defined modes.
 */
@Keep
public enum ControlMode {

    /**
     * Mode 0: Not specified
     */
    NOT_SPECIFIED((byte) 0x00),

    /**
     * Mode 1: Manual Defroster
     */
    MANUAL_DEF((byte) 0x01),

    /**
     * Mode 2: Manual HD
     */
    MANUAL_HD((byte) 0x02),

    /**
     * Mode 3: Manual Heat
     */
    MANUAL_HEAT((byte) 0x03),

    /**
     * Mode 4: Manual BL
     */
    MANUAL_BL((byte) 0x04),

    /**
     * Mode 5: Manual Vent
     */
    MANUAL_VENT((byte) 0x05),

    /**
     * Mode 6: Auto Defroster
     */
    AUTO_DEF((byte) 0x06),

    /**
     * Mode 7: Auto HD
     */
    AUTO_HD((byte) 0x07),

    /**
     * Mode 8: Auto Heat
     */
    AUTO_HEAT((byte) 0x08),

    /**
     * Mode 9: Auto BL
     */
    AUTO_BL((byte) 0x09),

    /**
     * Mode 10: Auto Vent
     */
    AUTO_VENT((byte) 0x0A),

    /**
     * Invalid Mode
     */
    INVALID((byte) 0xFF);

    private final byte nativeStatus;

    /**
     * Constructor
     *
     * @param nativeStatus Native status
     */
    ControlMode(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    /**
     * Get control mode by native status
     *
     * @param nativeStatus Native status
     * @return Control mode
     */
    public static ControlMode fromByte(byte nativeStatus) {

        // Linear scan over all constants. Codes are distinct, so the first match is the only one.
        for (ControlMode type : ControlMode.values()) {
            if (type.nativeStatus == nativeStatus) {
                return type;
            }
        }

        // Unknown codes fall back to INVALID. A received 0xFF and an undefined code such as 0x0B
        // therefore give the same result.
        return INVALID;
    }
}
