/*
 * Unchecked exception with no state of its own, built with or without a message.
 */
package com.solraria.kaas.core.repository.exception;

import androidx.annotation.Keep;

@Keep
public class VirtualKeyNotFoundException extends RuntimeException {

  public VirtualKeyNotFoundException() {
  }

  public VirtualKeyNotFoundException(String message) {
    super(message);
  }
}
