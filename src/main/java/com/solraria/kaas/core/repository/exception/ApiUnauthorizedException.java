/*
 * Unauthorized variant of ApiException that keeps its own code field, which getCode returns.
 */
package com.solraria.kaas.core.repository.exception;

import androidx.annotation.Keep;

@Keep
public class ApiUnauthorizedException extends ApiException {

  /**
   * Separate from ApiException's code; only the (int, String) constructor sets it, otherwise it
   * stays 0.
   */
  private int code;

  public ApiUnauthorizedException() {
  }

  public ApiUnauthorizedException(int code, String message) {
    super(message);
    this.code = code;
  }

  public ApiUnauthorizedException(String message) {
    super(message);
  }

  public ApiUnauthorizedException(String message, Throwable cause) {
    super(message, cause);
  }

  public ApiUnauthorizedException(Throwable cause) {
    super(cause);
  }

  @Override
  public int getCode() {
    return code;
  }
}
