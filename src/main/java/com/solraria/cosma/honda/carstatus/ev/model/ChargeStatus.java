package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

@Keep
public enum ChargeStatus
{
    //----------------------------------------------
    // Enum definition
    //----------------------------------------------
    STOPPED((byte)    0x00),
    UNDERWAY((byte)  0x01),
    NOT_POSSIBLE((byte) 0x02),
    /**
     * 0xFF is byte -1. EVStatus.Builder uses INVALID as its default, so an unset status reads as
     * INVALID.
     */
    INVALID((byte)  0xFF);
    private final byte nativeStatus;

    ChargeStatus(final byte nativeStatus_)
    {
        nativeStatus = nativeStatus_;
    }
    //----------------------------------------------
    // Enum definition end
    //----------------------------------------------

    /**
     * Obtains the enum that corresponds to the given byte value.
     * @param nativeStatus Signed byte value representing the requested enum
     * @return Corresponding enum for byte value, {@link #INVALID} otherwise
     */
    public static ChargeStatus fromByte(final byte nativeStatus)
    {
        // Linear scan; values() returns a fresh array on each call, and the first matching byte
        // wins.
        for (ChargeStatus status : ChargeStatus.values())
        {
            if (status.nativeStatus == nativeStatus)
            {
                return status;
            }
        }

        return INVALID;
    }
}
