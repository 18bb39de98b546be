package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

/**
 * Maps native bytes to modes; byte values must stay unique, because lookup returns the first
 * matching constant.
 */
@Keep
public enum ResSetting5Mode
{
    // ----------------------
    // Enum definition
    // ----------------------
    NOT_USED((byte)   0x00),
    HIGH((byte)       0x01),
    LOW((byte)        0x02),
    TEMP_MODE_WARM((byte)   0x03),
    TEMP_MODE_NORMAL((byte) 0x04),
    TEMP_MODE_COOL((byte) 0x05);

    private final byte nativeStatus;

    ResSetting5Mode(final byte nativeStatus)
    {
        this.nativeStatus = nativeStatus;
    }

    // ----------------------
    // Enum definition end
    // ----------------------

    /**
     * Obtains the enum that corresponds to the given byte value.
     * @return    Corresponding enum for byte value, null otherwise.
     */
    public static ResSetting5Mode fromByte(final byte nativeStatus)
    {
        for (ResSetting5Mode status : ResSetting5Mode.values())
        {
            if (status.nativeStatus == nativeStatus)
            {
                return status;
            }
        }

        // No INVALID member exists here, so an unknown byte yields null and callers must check for
        // it.
        return null;
    }
}
