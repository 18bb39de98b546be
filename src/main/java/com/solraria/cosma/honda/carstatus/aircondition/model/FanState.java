package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

/**
 * Auto levels 0 to 7 use codes 0x00 to 0x07. Manual level n uses 0x08 + n, so manual level 12 is
 * 0x14.
 */
@Keep
public enum FanState {

    /**
     * Automatic mode, fan level 0
     */
    AUTO_FAN_0((byte) 0x00),

    /**
     * Automatic mode, fan level 1
     */
    AUTO_FAN_1((byte) 0x01),

    /**
     * Automatic mode, fan level 2
     */
    AUTO_FAN_2((byte) 0x02),

    /**
     * Automatic mode, fan level 3
     */
    AUTO_FAN_3((byte) 0x03),

    /**
     * Automatic mode, fan level 4
     */
    AUTO_FAN_4((byte) 0x04),

    /**
     * Automatic mode, fan level 5
     */
    AUTO_FAN_5((byte) 0x05),

    /**
     * Automatic mode, fan level 6
     */
    AUTO_FAN_6((byte) 0x06),

    /**
     * Automatic mode, fan level 7
     */
    AUTO_FAN_7((byte) 0x07),

    /**
     * Manual mode, fan level 0
     */
    MANUAL_FAN_0((byte) 0x08),

    /**
     * Manual mode, fan level 1
     */
    MANUAL_FAN_1((byte) 0x09),

    /**
     * Manual mode, fan level 2
     */
    MANUAL_FAN_2((byte) 0x0A),

    /**
     * Manual mode, fan level 3
     */
    MANUAL_FAN_3((byte) 0x0B),

    /**
     * Manual mode, fan level 4
     */
    MANUAL_FAN_4((byte) 0x0C),

    /**
     * Manual mode, fan level 5
     */
    MANUAL_FAN_5((byte) 0x0D),

    /**
     * Manual mode, fan level 6
     */
    MANUAL_FAN_6((byte) 0x0E),

    /**
     * Manual mode, fan level 7
     */
    MANUAL_FAN_7((byte) 0x0F),

    /**
     * Manual mode, fan level 8
     */
    MANUAL_FAN_8((byte) 0x10),

    /**
     * Manual mode, fan level 9
     */
    MANUAL_FAN_9((byte) 0x11),

    /**
     * Manual mode, fan level 10
     */
    MANUAL_FAN_10((byte) 0x12),

    /**
     * Manual mode, fan level 11
     */
    MANUAL_FAN_11((byte) 0x13),

    /**
     * Manual mode, fan level 12
     */
    MANUAL_FAN_12((byte) 0x14),

    /**
     * Fan lock error
     */
    LOCK_ERROR((byte) 0x1E),

    /**
     * Fan off
     */
    OFF((byte) 0x1F),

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
    FanState(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    /**
     * Get fan state by native status
     *
     * @param nativeStatus Native status
     * @return Fan state
     */
    public static FanState fromByte(byte nativeStatus) {

        for (FanState type : FanState.values()) {
            if (type.nativeStatus == nativeStatus) {
                return type;
            }
        }

        // Any other code, such as the gap 0x15 to 0x1D, returns INVALID, the same result as 0xFF.
        return INVALID;
    }
}
