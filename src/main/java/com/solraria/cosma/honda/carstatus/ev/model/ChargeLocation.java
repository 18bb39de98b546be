package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

@Keep
public enum ChargeLocation
{
    // ----------------------
    // Enum definition
    // ----------------------
    NOT_DETERMINED((byte)   0x00),
    HOME((byte)  0x01),
    AWAY((byte) 0x02),
    /**
     * 0xFF casts to byte -1; unknown bytes also map to INVALID, so INVALID alone does not tell
     * whether 0xFF was received.
     */
    INVALID((byte)    0xFF);

    private final byte nativeStatus;

    @SuppressWarnings("WeakerAccess")
    ChargeLocation(final byte nativeStatus)
    {
        this.nativeStatus = nativeStatus;
    }

    // ----------------------
    // Enum definition end
    // ----------------------

    /**
     * Obtains the enum that corresponds to the given byte value.
     * @param byteval Byte value representing the requested enum.
     * @return Corresponding enum for byte value, invalid otherwise.
     */
    public static ChargeLocation fromByte(final byte byteval)
    {
        // Byte values must stay unique, because the first constant in declaration order wins.
        for (ChargeLocation status : ChargeLocation.values())
        {
            if(status.nativeStatus == byteval)
            {
                return status;
            }
        }
        return INVALID;
    }

    /**
     * Obtains byte value from enum.
     * @return Byte value for enum value.
     */
    @SuppressWarnings("WeakerAccess")
    public byte getNativeByte()
    {
        // Inverse of fromByte: fromByte(x.getNativeByte()) returns x for every constant.
        return nativeStatus;
    }
}
