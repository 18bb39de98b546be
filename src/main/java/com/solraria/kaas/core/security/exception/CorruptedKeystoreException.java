package com.solraria.kaas.core.security.exception;

import androidx.annotation.Keep;

/**
 * Thrown when the Android keystore state could not be recovered after attempting recreating it.
 */

@Keep
public class CorruptedKeystoreException extends IllegalStateException {
	public CorruptedKeystoreException(final String message) {
		super(message);
	}

	public CorruptedKeystoreException(final String message,
									  final Throwable cause) {
		super(message, cause);
	}

	public CorruptedKeystoreException(final Throwable cause) {
		super(cause);
	}
}
