/*
 * Plain VerifyResult holder with two strings, a TotpAuthenticationMethod and a VerifySdkException.
 */
package com.ibm.security.verifysdk;

class OnPremiseTotpResult implements VerifyResult {
    String endpoint;
    String url;
    TotpAuthenticationMethod totpMethod;
    VerifySdkException error;
}
