package com.solraria.cosma.honda.remotecharge;

import androidx.annotation.Keep;

/**
 * All possible responses that can be received after using a charge related-command of the
 * 'libugost1andoid.so'-library.
 */
@Keep
public enum  ChargeResponse {

    /**
     * Indicates that a charge function was reset.
     */
    CHARGE_RESET((byte) 0x00),
    /**
     * Charge-check during setting occurred.
     */
    SETTING_COMPLETE((byte) 0x01),
    /**
     * Charge-function is still running.
     */
    CHARGE_RUNNING((byte) 0x02),
    /**
     * Charge could not be started.
     */
    CHARGE_FAILURE((byte) 0x03),

    /**
     * Unknown error.
     */
    ERROR_UNKNOWN((byte) 0xFF);

    /**
     * Value of response in native-format.
     */
    private final byte nativeStatus;

    /**
     * ChargeResponse enum configuration.
     *
     * @param nativeStatus Indicates what this response is in the native code.
     */
    ChargeResponse(final byte nativeStatus) {
        this.nativeStatus = nativeStatus;
    }

    /**
     * Used for update-callback. As soon as a byte is received by the nerman library this method can
     * be used to convert the byte-value to the associated enum-value.
     *
     * @param nativeStatus Found as value within native-code of Nerman libray. Indicates what kind
     *                     of status-message was received as fedback for a command.
     * @return ResponseMessage matching the message, {@link #ERROR_UNKNOWN} if nothing could be
     * found.
     */
    public static ChargeResponse fromByte(final byte nativeStatus) {
        // Codes must stay unique because the first match wins. Unmapped bytes such as 0x04 return
        // ERROR_UNKNOWN, the same value 0xFF maps to, so the result is never null.
        for (ChargeResponse r : ChargeResponse.values()) {
            if (r.nativeStatus == nativeStatus) {
                return r;
            }
        }
        return ERROR_UNKNOWN;
    }

    /**
     * Delivers the corresponding native value of the message-response-status.
     *
     * @return Native value of response-message.
     */
    public byte getNativeStatus() {
        // Java bytes are signed, so ERROR_UNKNOWN returns -1 while 0x00 to 0x03 return 0 to 3.
        // Compare against (byte) casts, not int literals like 0xFF.
        return this.nativeStatus;
    }
}
