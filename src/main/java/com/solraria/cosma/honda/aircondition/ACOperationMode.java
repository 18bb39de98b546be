package com.solraria.cosma.honda.aircondition;

import androidx.annotation.Keep;

/**
 * Possible modes, the remote climatisation can work.
 */
@Keep
public enum ACOperationMode {
  /**
   * NO_REQUEST (0) is a real mode; an unknown byte is what yields null.
   */
  NO_REQUEST((byte) 0),
  HIGH((byte) 1),
  LOW((byte) 2),
  WARM((byte) 3),
  NORMAL((byte) 4),
  COOL((byte) 5);

  private final byte nativeStatus;

  /**
   * Converts a raw value to an operation mode.
   * @param nativeStatus the received mode raw value
   * @return the mode or null, if the mode is not existing
   */
  public static ACOperationMode fromByte(byte nativeStatus) {
    // Returns null rather than throwing for an unmatched byte, so callers must check for null.
    for (ACOperationMode mode : values()) {
      if (mode.nativeStatus == nativeStatus) {
        return mode;
      }
    }
    return null;
  }

  ACOperationMode(byte nativeStatus) {
    this.nativeStatus = nativeStatus;
  }
  
  public byte getNativeStatus() {
    return nativeStatus;
  }
}
