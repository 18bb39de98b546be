/*
 * Unchecked exception with no state of its own; each constructor just forwards a message, a cause
 * or both to RuntimeException.
 */
package com.solraria.kaas.core.repository.exception;

import androidx.annotation.Keep;

@Keep
public class EcuCommandNeedToFlushException extends RuntimeException {

  /**
   * Leaves both message and cause null.
   */
  public EcuCommandNeedToFlushException() {
  }

  public EcuCommandNeedToFlushException(String message) {
    super(message);
  }

  public EcuCommandNeedToFlushException(String message, Throwable cause) {
    super(message, cause);
  }

  public EcuCommandNeedToFlushException(Throwable cause) {
    super(cause);
  }
}
