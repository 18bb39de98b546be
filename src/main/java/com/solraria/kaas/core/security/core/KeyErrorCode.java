/*
 * Wraps an integer key-operation result code as a value object that compares and hashes by its
 * code and exposes the raw number through getCode. toString names -2 as an invalid key, -1 as
 * invalid and 0 as OK.
 */
package com.solraria.kaas.core.security.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class KeyErrorCode {
    private static final int INVALID_KEY = -2;
    private static final int INVALID = -1;
    private static final int OK = 0;

    private final int code;

    private KeyErrorCode(final int code) {
        this.code = code;
    }

    @NonNull
    public static KeyErrorCode fromCode(final int code) {
        return new KeyErrorCode(code);
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        final KeyErrorCode that = (KeyErrorCode) o;
        return code == that.code;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }

    @NonNull
    @Override
    public String toString() {
        switch (code) {
            case INVALID_KEY:
                return "Invalid key";
            case INVALID:
                return "Invalid";
            case OK:
                return "OK";

            // fromCode accepts any int: 7, for example, is kept as is, getCode still returns 7,
            // and it prints here as unknown.
            default:
                return "Unknown error";
        }
    }
}
