/*
 * Maps raw result bytes from air-conditioning operations to named outcomes by a linear search over
 * the constants.
 */
package com.solraria.cosma.honda.aircondition;

import androidx.annotation.Keep;

@Keep
public enum ACOperationResult {

  NOT_USED((byte) 0),
  SUCCESSFUL((byte) 1),
  TIMEOUT_ERROR((byte) 2),
  NOT_ALLOWED((byte) 3),
  INVALID((byte) -1);

  private final byte nativeStatus;

  private ACOperationResult(byte nativeStatus) {
    this.nativeStatus = nativeStatus;
  }

  public static ACOperationResult fromByte(byte byteValue) {
    for (ACOperationResult result : values()) {
      if (result.getNativeStatus() == byteValue) {
        return result;
      }
    }
    // Unknown bytes fall back to INVALID rather than null, so 7 yields INVALID, as does a raw -1
    // by direct match.
    return INVALID;
  }

  public byte getNativeStatus() {
    return nativeStatus;
  }
}
