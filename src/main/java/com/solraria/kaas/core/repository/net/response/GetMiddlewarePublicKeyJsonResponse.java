/*
 * Gson-bound response holding the middleware public key and its signature from "public_key" and
 * "public_key_signature", both kept as raw strings; either is null when absent.
 */
package com.solraria.kaas.core.repository.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GetMiddlewarePublicKeyJsonResponse extends BaseJsonResponse {

    public String getPublicKey() {
        return publicKey;
    }

    public String getPublicKeySignature() {
        return publicKeySignature;
    }

    @SerializedName("public_key")
    private String publicKey;

    @SerializedName("public_key_signature")
    private String publicKeySignature;
}
