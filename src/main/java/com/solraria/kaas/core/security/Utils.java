package com.solraria.kaas.core.security;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.Keep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Group of commonly used tools.
 */
@Keep
public class Utils {

    public static final int INT8 = 1;
    public static final int INT16 = 2;
    public static final int INT32 = 4;
    /**
     * Masking turns a signed byte into 0..255. For example, (byte) 0xF0 is -16, and -16 & 0xFF is
     * 240.
     */
    private static final int MASK = 0x000000FF;

    private Utils() {

    }

    /**
     * Simulator detection is not performed.
     *
     * @return always false
     */
    public static boolean isSimulator() {
        // This is a fixed answer, not a check of the running device.
        return false;
    }

    /**
     * Root detection is not performed.
     *
     * @return always false
     */
    public static boolean isDeviceRooted() {
        // This is a fixed answer, not a check of the running device.
        return false;
    }

    /**
     * Convert a {@code byte[]} to the equivalent integer value.
     * <p>
     * It will be only suitable to handle small values: 8, 16 and 32 bits.
     *
     * @param value the byte array to convert
     * @return the integer representation
     */
    public static int byteArrayToInt(final byte[] value) {

        int res;

        if (value.length == INT32) {
            // The first byte is left unmasked because a shift by 24 puts its sign bit into the
            // result. For example, {FF,FF,FF,FE} gives -2, in big-endian order.
            res = (value[0] << 24 | (MASK & value[1]) << 16 | (MASK & value[2]) << 8 | (MASK & value[3]));
        } else if (value.length == INT16) {
            // Both bytes are masked, so two bytes always give 0..65535. For example, {FF,FF} gives
            // 65535, not -1.
            res = (MASK & value[0]) << 8 | (MASK & value[1]);
        } else {
            // Any other length takes only the first byte, sign-extended: {FF} gives -1, and a
            // 3-byte array ignores its last two bytes. An empty array throws
            // ArrayIndexOutOfBoundsException.
            res = value[0];
        }

        return res;
    }

    /**
     * Generate a {@code byte[]} of a integer with a specific number of bytes.
     *
     * @param value the integer to convert
     * @param nbOfBytes the number of bytes to generate
     * @return the byte[] array of the integer
     */
    public static byte[] intToByteArray(final int value, final int nbOfBytes) {

        byte[] encoding;

        switch (nbOfBytes) {

            case INT8:
                // Only the low 8 bits are kept. Because byteArrayToInt reads one byte as signed,
                // 200 comes back as -56.
                encoding = new byte[]{(byte) value};
                break;

            case INT16:
                encoding = new byte[]{
                        (byte) (value >> 8),
                        (byte) (value)};
                break;

            case INT32:
                // After the cast, >>> and >> give the same byte here. The output is big-endian, so
                // 0x01020304 becomes {01,02,03,04}.
                encoding = new byte[]{
                        (byte) (value >>> 24),
                        (byte) (value >> 16),
                        (byte) (value >> 8),
                        (byte) (value)};
                break;

            default:
                // Sizes other than 1, 2 or 4 are rejected here rather than truncated.
                throw new IndexOutOfBoundsException("Can only be " + INT8 + ", " + INT16 + " or " + INT32);
        }

        return encoding;
    }

    /**
     * Convert the byte[] representation of a array to a short.
     *
     * @param input the input bytes to be converted
     * @return the corresponding short representative value
     */
    public static short bytesToShort(final byte[] input) {
        // This is little-endian, unlike byteArrayToInt. {01,02} gives 0x0201, which is 513. Only
        // the first two bytes are read, and fewer than two throws BufferUnderflowException.
        final ByteBuffer buffer = ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getShort();
    }

    /**
     * Convert a time value in millisecond time to second.
     *
     * @param value the time value in millis
     * @return the corresponding time in second
     */
    public static int toSecond(final long value) {
        // Integer division truncates toward zero: 1999 gives 1 and -1500 gives -1. Quotients
        // beyond the int range lose their high bits.
        return Long.valueOf(value / 1000).intValue();
    }

    /**
     * Convenience method to check that an instance is not null.
     *
     * @param reference    is the input reference to inspect
     * @param errorMessage the if the instance is null
     * @param <T>          the type of instance
     * @return the instance (same as the reference param) if it is not null
     * @throws IllegalArgumentException if the reference is null
     */
    public static <T> T checkNotNull(final T reference, final String errorMessage) {
        // Throws IllegalArgumentException rather than NullPointerException, and returns the same
        // reference so the check can be used inline.
        if (isNull(reference)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return reference;
    }

    /**
     * Convenience method to check that an instance is null.
     *
     * @param reference is the input reference to inspect
     * @return true if the reference is null, false otherwise
     */
    public static boolean isNull(final Object reference) {
        return reference == null;
    }

    /**
     * Convenience method to check that an instance is not null.
     *
     * @param reference is the input reference to inspect
     * @return true if the reference is not null, false otherwise
     */
    public static boolean nonNull(final Object reference) {
        return reference != null;
    }

    /**
     * Convenience method to check that a string instance is really empty.
     *
     * @param input is the string to inspect
     * @return true if the string is null or empty, false otherwise
     */
    public static boolean isEmpty(final String input) {
        // Only null and "" count as empty. A whitespace-only string does not.
        return isNull(input) || input.length() == 0;
    }

    /**
     * Convenience method to check that a generic {@link List} not null and empty.
     *
     * @param list is the list to inspect
     * @param <T>  the type of item that the list is including
     * @return true if the list is null or empty, false otherwise
     */
    public static <T> boolean isEmpty(final List<T> list) {
        return isNull(list) || list.size() == 0;
    }

    /**
     * Convenience method to check that a {@code byte[]} is really empty.
     *
     * @param content the content to inspect
     * @return true if the content is null or empty, false otherwise
     */
    public static boolean isEmpty(final byte[] content) {
        return isNull(content) || content.length == 0;
    }

    /**
     * Read a file and return its content into a string.
     *
     * @param ctx      the Android application context
     * @param fileName the file to inspect
     * @return the read string from the file
     * @throws IOException when no file is available
     */
    public static String getStringFromFile(final Context ctx, final String fileName) throws IOException {

        // The name is resolved inside the app's assets, not on the file system. A missing asset
        // raises IOException.
        final InputStream io = ctx.getResources().getAssets().open(fileName);
        final String filestring = convertStreamToString(io);
        io.close();

        return filestring;
    }

    private static String convertStreamToString(final InputStream is) throws IOException {

        // Decodes with the platform default charset.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        final StringBuilder text = new StringBuilder();
        // readLine drops line terminators and each line gets "\n" appended. So CRLF becomes LF,
        // and the result always ends with a newline when the file has any line.
        while ((line = reader.readLine()) != null) {
            text.append(line);
            text.append("\n");
        }

        reader.close();

        return text.toString();
    }

    /**
     * Convert a byte array to base64 string representation.
     *
     * @param input the byte array to convert
     * @return the corresponding base64 encoded string
     */
    public static String toBase64(byte[] input) {
        // NO_WRAP keeps the output on a single line, with no inserted line breaks.
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /**
     * Convert the input base64 string to its byte array representation.
     *
     * @param input the input base64 string to decode
     * @return the decoded byte array
     */
    public static byte[] fromBase64(String input) {
        // Input containing characters that are not valid Base64 makes decode throw
        // IllegalArgumentException.
        return Base64.decode(input, Base64.NO_WRAP);
    }


    /**
     * Convert a byte array to string hex representation.
     *
     * @param encoded the byte array to convert
     * @return the corresponding string hex encoded string
     */
    public static String toHex(byte[] encoded) {
        StringBuffer result = new StringBuffer();
        for (byte b : encoded) {
            // Each byte becomes two uppercase hex digits, with negatives shown as unsigned. For
            // example, {0A,(byte) 0xFF} gives "0AFF", and an empty array gives "".
            result.append(String.format("%02X", b));
        }

        return result.toString();
    }
}
