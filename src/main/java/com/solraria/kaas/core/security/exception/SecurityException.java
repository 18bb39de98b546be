/*
 * Unchecked exception that can carry an int code alongside its message.
 */
package com.solraria.kaas.core.security.exception;

import androidx.annotation.Keep;

/**
 * Generic security exception with an optional error code.
 */

@Keep
public class SecurityException extends RuntimeException {

    /**
     * Set only by the (int, String) constructor. Every other constructor leaves it at 0, so a
     * getCode() of 0 doesn't show whether a code was given.
     */
    private int code;

    public SecurityException() {
    }

    public SecurityException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
