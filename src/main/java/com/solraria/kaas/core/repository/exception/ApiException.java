/*
 * Unchecked API failure with an optional numeric code, reported inside getMessage.
 */
package com.solraria.kaas.core.repository.exception;

import androidx.annotation.Keep;

@Keep
public class ApiException extends RuntimeException {

  /**
   * Zero unless set by the (int, String) constructor.
   */
  private int code;

  public ApiException() {
  }

  public ApiException(int code, String message) {
    super(message);
    this.code = code;
  }

  public ApiException(String message) {
    super(message);
  }

  public ApiException(String message, Throwable cause) {
    super(message, cause);
  }

  public ApiException(Throwable cause) {
    super(cause);
  }

  public int getCode() {
    return code;
  }

  /**
   * Uses the runtime class name, so subclasses show their own: code 401 and message "denied" give
   * "ApiException - code: 401, Message: denied".
   */
  @Override public String getMessage() {
    return String.format("%s - code: %d, Message: %s", this.getClass().getSimpleName(), code, super.getMessage());
  }

}
