/*
 * Unchecked IllegalStateException whose constructors pass the message and cause straight to the
 * superclass; AndroidKeystoreVault throws it in place of the platform's keystore exception.
 */
package com.solraria.kaas.core.security.exception;

import androidx.annotation.Keep;

/**
 * Thrown when the user hasn't been authenticated recently enough.
 */

@Keep
public class UserNotAuthenticatedException extends IllegalStateException {
	public UserNotAuthenticatedException(final String message) {
		super(message);
	}

	public UserNotAuthenticatedException(final String message,
										 final Throwable cause) {
		super(message, cause);
	}

	public UserNotAuthenticatedException(final Throwable cause) {
		super(cause);
	}
}
