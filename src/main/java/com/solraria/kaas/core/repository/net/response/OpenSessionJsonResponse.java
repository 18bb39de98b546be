/*
 * Gson-bound response for opening a session, carrying an access token, the middleware certificate,
 * and the middleware public key with its signature, all as raw strings. Any field missing from the
 * JSON stays null.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OpenSessionJsonResponse extends BaseJsonResponse {

    public String getMiddlewareCertificate() {
        return middlewareCertificate;
    }


    public String getPublicKey() {
        return publicKey;
    }

    public String getPublicKeySignature() {
        return publicKeySignature;
    }

    public String getToken() {
        return token;
    }


    /**
     * The field names differ from the JSON keys: "accessDeviceToken" fills token, and
     * "middlewarePublicKeySigned" fills publicKeySignature.
     */
    @SerializedName("accessDeviceToken")
    private String token;

    @SerializedName("middlewareCertificate")
    private String middlewareCertificate;

    @SerializedName("middlewarePublicKeySigned")
    private String publicKeySignature;

    @SerializedName("middlewarePublicKey")
    private String publicKey;

}
