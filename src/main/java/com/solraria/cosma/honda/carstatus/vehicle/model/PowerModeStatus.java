package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Enumerations of all known state of power subsystem.
 */
@Keep
public enum PowerModeStatus {
    OFF((byte) 0x00),
    PRE_START((byte) 0x01),
    RES_START((byte) 0x02),
    PRE_OFF((byte) 0x03),
    RES_IG_RUN((byte) 0x04),
    RES_IG_RUN_WAIT((byte) 0x05),
    PRE_IG_RUN((byte) 0x06),
    ACC((byte) 0x07),
    IG_STOP((byte) 0x08),
    IG_RUN((byte) 0x09),
    START((byte) 0x0A),
    IS_RESUME((byte) 0x0B),
    DI_RESUME((byte) 0x0C),
    UNDEFINED((byte) 0x0D);

    /**
     * Codes run from 0x00 to 0x0D, one per constant, with no gaps and no duplicates.
     */
    private final byte nativeStatus;

    PowerModeStatus(byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    /**
     * Gets mode of power subsystem according to the native status.
     * @param nativeStatus the native status of the mode of power subsystem.
     * @return The corresponding operating mode of power subsystem.
     */
    public static PowerModeStatus fromByte(byte nativeStatus) {
        // Linear search over values(). Any byte not listed, negative ones included, falls back to
        // UNDEFINED instead of throwing, so this never returns null. The code 0x0D also maps to
        // UNDEFINED.
        for (PowerModeStatus status : PowerModeStatus.values()) {
            if (nativeStatus == status.nativeStatus) {
                return status;
            }
        }
        return UNDEFINED;
    }
}
