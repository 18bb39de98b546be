package com.solraria.cosma.core.internal.util;

/**
 * Byte helpers for the frames exchanged with the car.
 */
public final class ByteUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {
    }

    /**
     * [a, b, c] gives [b, c]; an empty frame stays empty.
     */
    public static byte[] removeFirstByteFromFrame(byte[] frame) {
        if (frame.length == 0) {
            return frame;
        }
        byte[] result = new byte[frame.length - 1];
        System.arraycopy(frame, 1, result, 0, result.length);
        return result;
    }

    /**
     * Reads four bytes big-endian from offset as an unsigned value.
     */
    public static long fourByteArrayToUnsignedLong(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFFL) << 24) | ((bytes[offset + 1] & 0xFFL) << 16)
                | ((bytes[offset + 2] & 0xFFL) << 8) | (bytes[offset + 3] & 0xFFL);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * "0A1b" gives {0x0A, 0x1B}; a string of odd length or with a non-hex digit throws
     * IllegalArgumentException.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string must have an even length");
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
