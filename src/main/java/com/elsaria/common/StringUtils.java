/*
 * A null-safe emptiness test for any CharSequence.
 */
package com.elsaria.common;

public class StringUtils {
    public static boolean isNullOrEmpty(final CharSequence c) {
        return c == null || c.length() == 0;
    }
}
