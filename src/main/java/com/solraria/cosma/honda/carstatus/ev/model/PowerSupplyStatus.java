package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

@Keep
public enum PowerSupplyStatus
{
    // ----------------------
    // Enum definition
    // ----------------------
    STOPPED((byte)         0x00),
    IN_PROGRESS((byte)     0x01),
    /**
     * 0xFF is byte -1; unknown bytes also yield INVALID, which EVStatus.Builder uses as its
     * default.
     */
    INVALID((byte)     0xFF);

    private final byte nativeStatus;

    PowerSupplyStatus(final byte nativeStatus)
    {
        this.nativeStatus = nativeStatus;
    }


    /**
     * Obtains the enum that corresponds to the given byte value.
     * @param  nativeStatus Signed byte value representing the requested enum
     * @return              Corresponding enum for byte value, invalid otherwise.
     */
    public static PowerSupplyStatus fromByte(final byte nativeStatus)
    {
        // The first match in declaration order wins, so byte values must stay unique.
        for (PowerSupplyStatus status : PowerSupplyStatus.values())
        {
            if (status.nativeStatus == nativeStatus)
            {
                return status;
            }
        }

        return INVALID;
    }


}
