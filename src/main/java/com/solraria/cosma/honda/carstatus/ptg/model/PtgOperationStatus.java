/*
 * Maps an int code from 0 to 3 onto a PTG operation state.
 */
package com.solraria.cosma.honda.carstatus.ptg.model;

import androidx.annotation.Keep;

@Keep
public enum PtgOperationStatus {
  STOPPING(0),
  OPENING(1),
  CLOSING(2),
  OTHER(3);

  private final int nativeStatus;

  PtgOperationStatus(int val) {
    nativeStatus = val;
  }

  public static PtgOperationStatus fromCode(int val) {
    for (PtgOperationStatus status : PtgOperationStatus.values()) {
      if (val == status.nativeStatus) {
        return status;
      }
    }
    // Codes outside 0 to 3, such as -1 or 4, return null.
    return null;
  }
}
