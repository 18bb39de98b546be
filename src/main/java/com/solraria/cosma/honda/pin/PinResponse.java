package com.solraria.cosma.honda.pin;

import androidx.annotation.Keep;

/**
 * Interface for communication with the COSMA library.
 * LIB -> Adapter: PIN response messages (Ack from LIB used for Guidance-display).
 * LIB -> Adapter: Successful pairing message.
 */
@Keep
public enum PinResponse {
    /**
     * PIN OK. Used with PIN command.
     */
    PIN_OK((byte) 0x01),
    /**
     * PIN not good. Used with PIN command.
     */
    PIN_NOT_GOOD((byte) 0x00),
    /**
     * Guidance timeout. Used with guidance display commands.
     * GuidanceDisplay ACT(INFO_ACK_KEY_PUSH_TIME_OVER)
     */
    GUIDANCE_TIMEOUT((byte) 0x03),
    /**
     * Unknown response code.
     */
    UNKNOWN_ERROR((byte) 0xFF);

    private byte nativePin;

    PinResponse(final byte nativePin) {
        this.nativePin = nativePin;
    }

    /**
     * Returns the enum matching a byte response received from
     * the nerman library.
     *
     * @param nativeResponse The {@code byte} representation of the {@link PinResponse}.
     * @return A {@link PinResponse} matching the given {@code byte} or
     * {@link PinResponse#UNKNOWN_ERROR} if no matching enum is available.
     */
    public static PinResponse fromByte(final byte nativeResponse) {
        // Unmapped bytes such as 0x02 fall back to UNKNOWN_ERROR, which 0xFF also maps to, so the
        // two cases cannot be told apart. Never returns null.
        for (PinResponse pinResponse : PinResponse.values()) {
            if (pinResponse.nativePin == nativeResponse) {
                return pinResponse;
            }
        }
        return UNKNOWN_ERROR;
    }

    /**
     * A PinResponse is successful when it matches {@link #PIN_OK}.
     *
     * @return {@code true} only when the response message indicates
     * that the PIN send was correct.
     */
    public boolean isSuccessful() {
        // GUIDANCE_TIMEOUT and UNKNOWN_ERROR count as unsuccessful too, not only PIN_NOT_GOOD.
        return PIN_OK.equals(this);
    }
}
