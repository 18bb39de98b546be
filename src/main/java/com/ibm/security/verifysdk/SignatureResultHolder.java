package com.ibm.security.verifysdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable POJO class to hold aggregated results of signature operations.
 * @see VerifyResult
 */
final class SignatureResultHolder implements VerifyResult {
    
    /**
     * The list references never change; the lists start empty and are filled by the code that
     * collects the signature results.
     */
    final List<SignatureAuthenticationMethod> signatureMethods = new ArrayList<>();
    final List<VerifySdkException> errors = new ArrayList<>();
    final List<VerifySdkException> failures = new ArrayList<>();
}
