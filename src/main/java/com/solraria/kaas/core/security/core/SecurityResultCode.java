/*
 * Immutable value around a native int result code, compared by that code and rendered as a short
 * message.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class SecurityResultCode {

    private final int code;

    private SecurityResultCode(final int code) {
        this.code = code;
    }

    /**
     * Each call returns a new instance, so results must be compared with equals, not ==.
     */
    public static SecurityResultCode fromCode(final int code) {
        return new SecurityResultCode(code);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SecurityResultCode.class != o.getClass()) {
            return false;
        }
        final SecurityResultCode that = (SecurityResultCode) o;

        return code == that.code;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public String toString() {
        // Only 0, -1 and -2 have their own text; for example, fromCode(7) prints "Unknown error".
        switch (code) {
            case 0: return "OK";
            case -1: return "Buffer error";
            case -2: return "Decrypt data error";
            default: return "Unknown error";
        }
    }

}
