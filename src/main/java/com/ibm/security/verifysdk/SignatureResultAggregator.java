package com.ibm.security.verifysdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable POJO class to hold aggregated results of signature operations.
 * 
 */
final class SignatureResultAggregator implements VerifyResult {
    
    /**
     * The list references are final, but the lists are filled in by the code that runs the
     * signature operations.
     */
    final List<SignatureAuthenticationMethod> signatureMethods = new ArrayList<>();
    final List<VerifySdkException> errors = new ArrayList<>();
    final List<VerifySdkException> failures = new ArrayList<>();
}
