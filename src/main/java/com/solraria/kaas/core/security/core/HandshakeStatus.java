/*
 * Wraps an integer handshake result code as a value object with equality and hashing by code and a
 * readable toString. Only code 0 counts as success, so the in-progress code -3, the error codes -1
 * and -2 and every unrecognized value all make isSuccess return false.
 */
package com.solraria.kaas.core.security.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class HandshakeStatus {
    private static final int INVALID_KEY = -2;
    private static final int ERROR = -1;
    private static final int OK = 0;
    private static final int IN_PROGRESS = -3;

    private final int code;

    private HandshakeStatus(final int code) {
        this.code = code;
    }

    @NonNull
    public static HandshakeStatus fromCode(final int code) {
        return new HandshakeStatus(code);
    }

    public boolean isSuccess() {
        return code == OK;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final HandshakeStatus that = (HandshakeStatus) o;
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
            case ERROR:
                return "Error";
            case OK:
                return "OK";
            case IN_PROGRESS:
                return "Handshake is on-going";

            // Any code the constants above do not cover, such as 5 or -4, prints this text.
            default:
                return "Unknown error";
        }
    }
}
