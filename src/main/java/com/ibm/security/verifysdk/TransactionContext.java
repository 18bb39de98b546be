package com.ibm.security.verifysdk;

/**
 * Model class which represent a transaction context, which contains:
 * <ul>
 * <li>A transaction information object.</li>
 * <li>The current attempt number.</li>
 * <li>The last exception thrown.</li>
 * </ul>
 * 
 */
final class TransactionContext {
    
    /**
     * Both fields are set once in the constructor. Neither is checked, so pendingTransaction may
     * be null and attempt may be any int.
     */
    final PendingTransaction pendingTransaction;
    final int attempt;
    final VerifySdkException exception = null;
    
    TransactionContext(final PendingTransaction pendingTransaction, final int attempt) {
        this.pendingTransaction = pendingTransaction;
        this.attempt = attempt;
    }
}
