/*
 * Unchecked exception with an optional integer code; unlike ApiException it keeps the standard
 * getMessage text.
 */
package com.solraria.kaas.core.repository.exception;

import androidx.annotation.Keep;

@Keep
public class NetworkConnectionException extends RuntimeException {

  /**
   * Zero unless the (int, String) constructor supplies it.
   */
  private int code;

  public NetworkConnectionException() {
  }

  public NetworkConnectionException(int code, String message) {
    super(message);
    this.code = code;
  }

  public NetworkConnectionException(String message) {
    super(message);
  }

  public NetworkConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  public NetworkConnectionException(Throwable cause) {
    super(cause);
  }

  public int getCode() {
    return code;
  }
}
