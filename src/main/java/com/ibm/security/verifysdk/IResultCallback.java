package com.ibm.security.verifysdk;

/**
 * Callback for async methods.
 *
 * @param <T> The type of parameter T.
 */
public interface IResultCallback<T> {
	/**
	 * Handles the result or the error which is returned from the async methods.
	 * 
	 * @param resultValue The type of parameter T containing the result.
	 * @param exception The {@link VerifySdkException} containing the error details.
	 */
	void handleResult(T resultValue, VerifySdkException exception);
}
