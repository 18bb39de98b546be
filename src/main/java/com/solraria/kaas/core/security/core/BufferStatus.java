/*
 * Wraps an integer buffer result code as a value object that compares and hashes by its code. Only
 * -1 (error) and 0 (OK) have their own text, and any other number prints as an unknown error.
 * fromCode builds a fresh instance on every call, so compare instances with equals rather than ==.
 */
package com.solraria.kaas.core.security.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class BufferStatus {
    private static final int ERROR = -1;
    private static final int OK = 0;

    private final int code;

    private BufferStatus(final int code) {
        this.code = code;
    }

    @NonNull
    public static BufferStatus fromCode(final int code) {
        return new BufferStatus(code);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BufferStatus that = (BufferStatus) o;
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
            case ERROR:
                return "Buffer error";
            case OK:
                return "OK";

            default:
                return "Unknown error";
        }
    }
}
