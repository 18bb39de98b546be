package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;

/**
 * HMAC algorithm hashing methods.
 */
@SuppressLint("LongLogTag")
public enum HmacAlgorithm {
    SHA1("HmacSHA1"),
    SHA256("HmacSHA256"),
    SHA512("HmacSHA512"),
    ;

    /**
     * The count is cached once so the bounds check does not copy values() on every call.
     */
    private static final int valueCount = HmacAlgorithm.values().length;

    private static final String logTag = "com.ibm.security.verifysdk.HmacAlgorithm(v2.0.6)";

    private final String algorithm;

    /**
     * Creates a new {@code HmacAlgorithm}.
     *
     * @param algorithm Algorithm.
     */
    HmacAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns an {@link HmacAlgorithm} enum that matches the given ordinal.
     *
     * @param ordinal Ordinal value of a desired {@link HmacAlgorithm} enum.
     * @return the matching {@link HmacAlgorithm} enum that matches the given ordinal, or null.
     */
    public static HmacAlgorithm getEnum(int ordinal) {
        // Ordinals follow declaration order (0 SHA1, 1 SHA256, 2 SHA512), so reordering the
        // constants changes the mapping.
        if (ordinal >= 0 && ordinal < valueCount) {
            return HmacAlgorithm.values()[ordinal];

        } else {
            return null;
        }
    }

    /**
     * Returns an {@link HmacAlgorithm} enum that matches the given hashing method. Expected
     * formats are:
     * <ul>
     * <li>SHA1</li>
     * <li>HmacSHA1</li>
     * </ul>
     *
     * @param name Hashing method.
     * @return the matching {@link HmacAlgorithm} enum that matches the given name, or null.
     */
    public static HmacAlgorithm getEnum(String name) {
        if (name != null) {
            // Strips one leading "Hmac" and adds it back, so "SHA256" and "HmacSHA256" both become
            // "HmacSHA256". The strip is case-sensitive: "hmacsha1" becomes "Hmachmacsha1" and
            // matches nothing.
            final String nameModified = "Hmac" + name.replaceAll("^Hmac", "");

            for (HmacAlgorithm value : HmacAlgorithm.values()) {
                // Compares against toString, which is the algorithm name and not the constant
                // name.
                if (nameModified.equalsIgnoreCase(value.toString())) {
                    return value;
                }
            }
        }

        return null;
    }

    /**
     * Returns a string representation of this enum.
     *
     * @return The algorithm name, e.g. "HmacSHA1".
     */
    @Override
    public final String toString() {
        return this.algorithm;
    }
}
