/*
 * Translates a raw byte into a charging display state: each constant stores its byte, and fromByte
 * finds the match by linear search.
 */
package com.solraria.cosma.honda.carstatus.other.model;

import androidx.annotation.Keep;

@Keep
public enum PowerDisplayCondition {
  HIDE((byte)0x00),
  REMAINING_CHARGING_TIME((byte)0x01),
  CALCULATING_REMAINING_TIME((byte)0x02),
  CHARGING_END_SOON((byte)0x03),
  MORE_THAN_24H((byte)0x04),
  CHARGING_COMPLETE((byte)0x05),
  CHARGING_STOPPED((byte)0x06),
  /**
   * The cast stores -1 (bit pattern 0xFF), and fromByte also returns this constant for any
   * unmatched code such as 0x07.
   */
  INVALID((byte)-1);

  final byte nativeStatus;

  PowerDisplayCondition(byte val) {
    nativeStatus = val;
  }

  public static PowerDisplayCondition fromByte(byte val) {
    for (PowerDisplayCondition status : PowerDisplayCondition.values()) {
      if (status.nativeStatus == val) {
        return status;
      }
    }
    return INVALID;
  }
}
