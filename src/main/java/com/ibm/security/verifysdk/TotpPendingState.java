package com.ibm.security.verifysdk;

/**
 * Mutable POJO class to hold temporary state of a TOTP authentication method.
 * @see VerifyResult
 */
final class TotpPendingState implements VerifyResult {
    
    /**
     * All fields start null and are set by the code driving the TOTP step.
     */
    TotpAuthenticationMethod totpMethod;
    String code;
    String requestId;
    VerifySdkException exception;
}
