/*
 * Wraps an integer result code where only 0 means success, as a value object that compares and
 * hashes by its code. toString names only the OK case and prints every other code as an unknown
 * error. The class has no getter, so a failure's actual number can only be told apart by comparing
 * with another instance.
 */
package com.solraria.kaas.core.security.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class SimpleResultCode {
    private static final int OK = 0;

    private final int code;

    private SimpleResultCode(final int code) {
        this.code = code;
    }

    @NonNull
    public static SimpleResultCode fromCode(final int code) {
        return new SimpleResultCode(code);
    }

    public boolean isSuccess() {
        return code == OK;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // a raw integer code is never equal to a wrapped one
        if (o instanceof Integer) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        // The class check above guarantees this cast cannot fail.
        final SimpleResultCode that = (SimpleResultCode) o;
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
            case OK:
                return "OK";

            default:
                return "Unknown error";
        }
    }
}
