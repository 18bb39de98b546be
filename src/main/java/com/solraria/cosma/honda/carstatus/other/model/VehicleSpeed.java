/*
 * Maps a raw byte to a coarse speed state.
 */
package com.solraria.cosma.honda.carstatus.other.model;

import androidx.annotation.Keep;

@Keep
public enum VehicleSpeed {
  STOP((byte)0x00),
  DRIVE((byte)0x01),
  /**
   * The cast stores -1, so fromByte((byte)0xff) and any unmatched byte both return INVALID.
   */
  INVALID((byte)0xff);

  final byte nativeStatus;

  VehicleSpeed(byte val) {
    nativeStatus = val;
  }

  public static VehicleSpeed fromByte(byte val) {
    for (VehicleSpeed speed : VehicleSpeed.values()) {
      if (speed.nativeStatus == val) {
        return speed;
      }
    }
    return INVALID;
  }

}
