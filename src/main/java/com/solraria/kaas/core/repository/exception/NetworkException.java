package com.solraria.kaas.core.repository.exception;

import androidx.annotation.Keep;

/**
 * Unchecked. getMessage is not overridden, so the code never appears in the message text.
 */
@Keep
public class NetworkException extends RuntimeException {

  /**
   * Stays 0 unless the (int, String) constructor is used.
   */
  private int code;

  public NetworkException() {
  }

  public NetworkException(int code, String message) {
    super(message);
    this.code = code;
  }

  public NetworkException(String message) {
    super(message);
  }

  public NetworkException(String message, Throwable cause) {
    super(message, cause);
  }

  public NetworkException(Throwable cause) {
    super(cause);
  }

  public int getCode() {
    return code;
  }
}
