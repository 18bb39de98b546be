/*
 * Builds the five-byte remote charge request messages and checks the inclusive 0 to 100 range that
 * setMaxCharge applies to percentages.
 */
package com.solraria.cosma.honda.internal.remotecharge;

class RemoteChargeMsgUtil {
    private static final byte FUNCTION_CODE_REQUEST = 6;
    private static final int MAX_INPUT = 100;
    private static final int MIN_INPUT = 0;
    private static final byte MSG_LENGTH_BYTE = 1;
    private static final byte RIGHT_INDEX = 24;

    static byte[] buildRequestData(byte statusCode, byte value) {
        // Layout: right index, function code, status code, length, value. Home 80 gives
        // {24, 6, 1, 1, 80}.
        return new byte[]{RIGHT_INDEX, FUNCTION_CODE_REQUEST, statusCode, MSG_LENGTH_BYTE, value};
    }

    /**
     * Both bounds are inclusive: 0 and 100 pass, while -1 and 101 fail.
     */
    static boolean inputIsInRange(int value) {
        return value >= MIN_INPUT && value <= MAX_INPUT;
    }
}
