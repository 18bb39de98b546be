/*
 * Static helpers that render bytes as uppercase hexadecimal and join two byte arrays.
 */
package com.solraria.cosma.ble.core.util;

public final class ByteUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte... input) {
        if ((null == input) || (input.length == 0)) return "";

        final char[] result = new char[input.length << 1];

        for (int i = 0; i < input.length; i++) {
            // Masking with 0xFF undoes sign extension: byte -1 becomes 255, giving digits F and F,
            // while 0x0A gives 0 and A, so every byte yields exactly two characters.
            final int value = 0xFF & input[i];
            final int offset = i << 1;

            result[offset] = HEX_DIGITS[value >>> 4];
            result[offset + 1] = HEX_DIGITS[value & 0xf];
        }
        return new String(result);
    }

    public static byte[] concat(final byte[] b1, final byte[] b2) {
        // A null array counts as empty, so concat(null, null) returns a new zero-length array.
        final int l1 = (null != b1) ? b1.length : 0;
        final int l2 = (null != b2) ? b2.length : 0;

        final byte[] result = new byte[l1 + l2];
        if (l1 > 0) System.arraycopy(b1, 0, result, 0, l1);
        if (l2 > 0) System.arraycopy(b2, 0, result, l1, l2);

        return result;
    }
}
