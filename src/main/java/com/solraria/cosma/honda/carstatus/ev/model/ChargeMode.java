package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

@Keep
public enum ChargeMode
{
    // ----------------------
    // Enum definition
    // ----------------------
    NOT_DETERMINED((byte)   0x00),
    MODE_100V((byte)  0x01),
    MODE_200V((byte) 0x02),
    MODE_FAST((byte)    0x03),
    /**
     * 0xFF casts to byte -1; fromByte returns INVALID both for it and for any unmapped byte.
     */
    INVALID((byte)  0xFF);

    private final byte nativeStatus;

    ChargeMode(final byte nativeStatus)
    {
        this.nativeStatus = nativeStatus;
    }

    //----------------------------------------------
    // Enum definition end
    //----------------------------------------------

    /**
     * Obtains the enum that corresponds to the given byte value.
     * @param byteval byte value representing the requested enum
     * @return   Corresponding enum for byte value, {@link #INVALID} otherwise
     */
    public static ChargeMode fromByte(final byte byteval)
    {
        // Scans in declaration order, so native bytes must stay unique. No getter exposes the
        // byte.
        for (ChargeMode status : ChargeMode.values())
        {
            if(status.nativeStatus == byteval)
            {
                return status;
            }
        }
        return INVALID;
    }
}
