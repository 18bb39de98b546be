package com.solraria.cosma.nfc.internal.util;

public final class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Convert signed byte to unsigned int
     *
     * @param pByte signed byte
     * @return unsigned int
     */
    public static int toUnsigned(byte pByte) {
        return pByte & 0xFF;
    }

    /**
     * Convert raw data to Hexadecimal string in uppercase format
     *
     * @param pBytes raw data
     * @return Hexadecimal string, each byte followed by a space; empty for null or empty input
     */
    public static String toHexString(byte... pBytes) {
        if (pBytes == null || pBytes.length == 0) {
            return "";
        }

        StringBuilder lBuilder = new StringBuilder();
        int lValue;
        for (byte lByte : pBytes) {
            lValue = toUnsigned(lByte);
            // toUnsigned keeps the value in 0..255, so both nibble lookups stay in 0..15. For
            // example, (byte) 0x9C gives 156 and prints "9C".
            lBuilder.append(HEX_DIGITS[lValue >>> 4]);
            lBuilder.append(HEX_DIGITS[lValue & 0x0F]);
            // Every byte, including the last, is followed by a space. So {0x0A, (byte) 0xFF} gives
            // "0A FF ", which has length 6.
            lBuilder.append(" ");
        }

        return lBuilder.toString();
    }

}
