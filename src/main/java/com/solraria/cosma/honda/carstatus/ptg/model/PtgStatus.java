/*
 * Immutable snapshot of PTG state built through the nested Builder, which collects four flags and
 * an operation status that build copies into final fields. The builder keeps Java's defaults, so
 * every flag is false and operationStatus is null unless setOperationStatus is called, which means
 * getOperationStatus may return null.
 */
package com.solraria.cosma.honda.carstatus.ptg.model;

import androidx.annotation.Keep;

@Keep
public class PtgStatus {
  private final boolean closedByDriverSw;
  private final boolean okForOpenOperation;
  private final PtgOperationStatus operationStatus;
  private final boolean ptgUnavailable;
  private final boolean ptgWarningLampOn;

  /**
   * Package-private, so code outside this package gets instances only from Builder.build; each
   * build call creates a new object, and later setter calls do not change instances already built.
   */
  PtgStatus(Builder builder) {
    closedByDriverSw = builder.closedByDriverSw;
    okForOpenOperation = builder.okForOpenOperation;
    operationStatus = builder.operationStatus;
    ptgUnavailable = builder.ptgUnavailable;
    ptgWarningLampOn = builder.ptgWarningLampOn;
  }

  public PtgOperationStatus getOperationStatus() {
    return operationStatus;
  }

  public boolean isClosedByDriverSw() {
    return closedByDriverSw;
  }

  public boolean isOkForOpenOperation() {
    return okForOpenOperation;
  }

  public boolean isPtgUnavailable() {
    return ptgUnavailable;
  }

  public boolean isPtgWarningLampOn() {
    return ptgWarningLampOn;
  }

  public static class Builder {

    private boolean closedByDriverSw;
    private boolean okForOpenOperation;
    /**
     * Stays null when unset; PtgOperationStatus.fromCode also returns null for unknown codes, so
     * passing its result straight in keeps null.
     */
    private PtgOperationStatus operationStatus;
    private boolean ptgUnavailable;
    private boolean ptgWarningLampOn;

    public PtgStatus build() {
      return new PtgStatus(this);
    }

    public Builder setClosedByDriverSw(boolean closedByDriverSw) {
      this.closedByDriverSw = closedByDriverSw;
      return this;
    }

    public Builder setOkForOpenOperation(boolean okForOpenOperation) {
      this.okForOpenOperation = okForOpenOperation;
      return this;
    }

    public Builder setOperationStatus(PtgOperationStatus operationStatus) {
      this.operationStatus = operationStatus;
      return this;
    }

    public Builder setPtgUnavailable(boolean ptgUnavailable) {
      this.ptgUnavailable = ptgUnavailable;
      return this;
    }

    public Builder setPtgWarningLampOn(boolean ptgWarningLampOn) {
      this.ptgWarningLampOn = ptgWarningLampOn;
      return this;
    }
  }
}
