package com.solraria.kaas.core.security.exception;

import androidx.annotation.Keep;

/**
 * Thrown when trying to use the authenticator without having
 * at least one lock screen configured.
 */

@Keep
public class NoSecureLockScreenException extends IllegalStateException {
	/**
	 * AndroidKeystoreVault throws this for any InvalidAlgorithmParameterException during key
	 * generation. It keeps only the message.
	 */
	public NoSecureLockScreenException(final String message) {
		super(message);
	}
}
