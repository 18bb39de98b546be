/*
 * Holds one network call's outcome: the context is fixed when the object is built, while exception
 * and response start null and can be assigned within the package.
 */
package com.ibm.security.verifysdk;

import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * Result for a network call
 */
final class CallResult {
    final AuthenticatorContext authenticatorContext;
    VerifySdkException exception;
    Response<ResponseBody> response;

    CallResult(AuthenticatorContext authenticatorContext) {
        this.authenticatorContext = authenticatorContext;
    }
}
