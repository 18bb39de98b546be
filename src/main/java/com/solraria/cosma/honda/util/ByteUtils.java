/*
 * Static helpers that convert between bytes and Java values: booleans, hex text, unsigned ints,
 * big-endian integers and bit sets. Each method works only on its arguments and keeps no state.
 */
package com.solraria.cosma.honda.util;

import com.solraria.cosma.honda.carstatus.ev.model.Optional;

import java.nio.ByteBuffer;
import java.util.BitSet;

public class ByteUtils {

    private static final int SIZE_INTEGER = 4;
    private static final int BYTE_TRUE = 0x01;
    private static final int BYTE_FALSE = 0x00;
    private static final int SHIFT_FIRST_TUPLE = 4;
    private static final int MASK_SECOND_TUPLE = 0x0F;

    private static final int MASK_BYTE_SIZE = 0xFF;

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static byte booleanToByte(final boolean value) {
        return (byte) (value ? BYTE_TRUE : BYTE_FALSE);
    }

    public static boolean byteToBoolean(final byte value) {
        // Only exactly 0x01 counts as true, so other non-zero bytes such as 0x02 give false.
        return value == BYTE_TRUE;
    }

    public static String bytesToHexString(final byte... bytes) {
        if (bytes == null || bytes.length == 0) return "";

        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            // Masking stops sign extension, so (byte) 0xAB becomes 171 rather than -85, giving
            // high nibble 10 ('A') and low nibble 11 ('B').
            int v = bytes[j] & 0xFF;
            int firstTuple = v >>> SHIFT_FIRST_TUPLE;
            int secondTuple = v & MASK_SECOND_TUPLE;

            hexChars[j * 2] = HEX_ARRAY[firstTuple];
            hexChars[j * 2 + 1] = HEX_ARRAY[secondTuple];
        }

        return new String(hexChars);
    }

    public static int combineTwoBytesToInt(final byte highByte, final byte lowByte) {
        // The two bytes fill the low half of a big-endian int, so they are read unsigned: 0x01 and
        // 0x02 give 258, and 0xFF and 0xFF give 65535.
        return ByteBuffer.wrap(new byte[]{0x00, 0x00, highByte, lowByte}).getInt(0);
    }

    public static void copyIntegerIntoByteArray(final byte[] destination,
                                                final int number,
                                                final int offset) {
        final ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE_INTEGER);
        // putInt writes big-endian by default, so 258 lands as 00 00 01 02. The destination needs
        // room for offset + 4 bytes, or get throws.
        byteBuffer.putInt(number);
        byteBuffer.rewind();
        byteBuffer.get(destination, offset, SIZE_INTEGER);
    }

    public static BitSet getBitset(final byte b) {
        return BitSet.valueOf(new byte[]{b});
    }

    public static boolean isSet(final byte b) {
        // The comparison is signed, so 0x80 to 0xFF are negative and count as not set.
        return b > 0;
    }

    /**
     * A byte of {@code 0} is treated as an absent value.
     */
    public static Optional<Integer> optionalFromByte(final byte value) {
        // Other values are read unsigned, giving 1 to 255.
        final Integer valueWithoutNullCheck = value == 0 ? null : unsignedByteToInt(value);
        return Optional.of(valueWithoutNullCheck);
    }

    public static int unsignedByteToInt(final byte value) {
        // For example, (byte) 0xFF becomes 255 instead of -1.
        return MASK_BYTE_SIZE & value;
    }

}
