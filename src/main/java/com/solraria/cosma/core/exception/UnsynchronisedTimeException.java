/*
 * Checked exception, so callers must catch or declare it, built empty, with a message, or wrapping
 * another throwable as its cause.
 */
package com.solraria.cosma.core.exception;

import androidx.annotation.Keep;

@Keep
public class UnsynchronisedTimeException extends Exception {
    public UnsynchronisedTimeException() {
    }

    public UnsynchronisedTimeException(String msg) {
        super(msg);
    }

    public UnsynchronisedTimeException(Throwable throwable) {
        super(throwable);
    }
}
