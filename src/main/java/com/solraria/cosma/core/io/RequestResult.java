package com.solraria.cosma.core.io;

import androidx.annotation.Keep;

/**
 * Represents the client status of a request.
 */
@Keep
public enum RequestResult {
  /**
   * The request could be sent successfully.
   */
  SUCCESSFUL,
  ERROR_SECURE_CHANNEL_BROKEN,
  ERROR_RIGHTINDEX_OUT_OF_RANGE,
  ERROR_UNKNOWN;
  
  /**
   * Only SUCCESSFUL reports true; every ERROR_ value reports false.
   */
  public final boolean isSuccessful() {
    return SUCCESSFUL.equals(this);
  }
}
