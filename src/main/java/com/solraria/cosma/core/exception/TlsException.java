/*
 * Checked exception for TLS failures, built empty, with a message, or wrapping a cause.
 */
package com.solraria.cosma.core.exception;

import androidx.annotation.Keep;

@Keep
public class TlsException extends Exception {
    public TlsException() {
    }

    public TlsException(String msg) {
        super(msg);
    }

    public TlsException(Throwable throwable) {
        super(throwable);
    }
}
