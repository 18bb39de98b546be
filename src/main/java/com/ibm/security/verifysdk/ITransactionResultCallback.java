package com.ibm.security.verifysdk;

/**
 * Callback for completing transaction.
 *
 */
public interface ITransactionResultCallback {
	
	/**
	 * Handles the Pending Transaction, HttpStatus code or the error which is returned from the transaction methods.
	 *
	 * @param transaction The Transaction object containing the result.
	 * @param httpStatusCode The http response code for the transaction operation
	 * @param exception The {@link VerifySdkException} containing the error details.
	 */
	void handleResult(PendingTransaction transaction, int httpStatusCode, 
			VerifySdkException exception);

}
