/*
 * Gson target for the JSON that SessionOpener decodes from the session token; clearTextMessage may
 * be absent, in which case only the backend key and its signature are used.
 */
package com.solraria.cosma.core.internal.session;

import com.google.gson.annotations.SerializedName;

/**
 * Decoded content of the session token.
 */
public class SessionResponse {

  @SerializedName(value = "backendPublicKey")
  public String backendPublicKey;

  @SerializedName(value = "backendPublicKeySignature")
  public String backendPublicKeySignature;

  @SerializedName(value = "clearTextMessage")
  public ClearTextMessage clearTextMessage;

  public class ClearTextMessage {

    @SerializedName(value = "url")
    public String url;

    @SerializedName(value = "secretKey")
    public String secretKey;

    @SerializedName(value = "apiKey")
    public String apiKey;
  }
}
