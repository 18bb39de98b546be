package com.solraria.cosma.core.internal.session;

import e.g.d.x.c_2;

/**
 * Decoded content of the session token.
 */
public class SessionResponse {

  /**
   * Base64 backend key and signature; SessionOpener verifies them before storing anything from
   * this response.
   */
  @c_2(value = "backendPublicKey")
  public String backendPublicKey;

  @c_2(value = "backendPublicKeySignature")
  public String backendPublicKeySignature;

  @c_2(value = "clearTextMessage")
  public ClearTextMessage clearTextMessage;

  public class ClearTextMessage {

    @c_2(value = "url")
    public String url;

    @c_2(value = "secretKey")
    public String secretKey;

    @c_2(value = "apiKey")
    public String apiKey;
  }
}
