package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

@Keep
public enum MileageUnit
{
    // ----------------------
    // Enum definition
    // ----------------------
    KM((byte)     0x00),
    MILES((byte)  0x01),
    /**
     * 0xFF is byte -1; fromByte returns INVALID for it and for every unmapped byte.
     */
    INVALID((byte)    0xFF);

    private final byte nativeStatus;

    MileageUnit(final byte nativeStatus)
    {
        this.nativeStatus = nativeStatus;
    }
    // ----------------------
    // Enum definition end
    // ----------------------

    /**
     * Obtains the enum that corresponds to the given byte value.
     * @param  nativeStatus Signed byte value representing the requested enum
     * @return              Corresponding enum for byte value, invalid otherwise.
     */
    public static MileageUnit fromByte(final byte nativeStatus)
    {
        // Native bytes must stay unique, because the first match in declaration order wins.
        for (MileageUnit status : MileageUnit.values())
        {
            if (status.nativeStatus == nativeStatus)
            {
                return status;
            }
        }

        return INVALID;
    }
}
