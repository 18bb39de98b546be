/*
 * Immutable security snapshot combining door locking, panic mode and two mode flags, assembled by
 * the nested Builder, whose defaults make an unconfigured build mean no mode active and everything
 * locked.
 */
package com.solraria.cosma.honda.carstatus.security.model;

import androidx.annotation.Keep;

@Keep
public class SecurityStatus {

  private final boolean SET1Mode;
  private final boolean SET2Mode;
  private final LockingStatus lockingStatus;
  private final boolean panicModeOn;

  private SecurityStatus(Builder builder) {
    lockingStatus = builder.lockingStatus;
    SET1Mode = builder.SET1Mode;
    SET2Mode = builder.SET2Mode;
    panicModeOn = builder.panicModeOn;
  }

  public LockingStatus getLockingStatus() {
    return lockingStatus;
  }

  public boolean isPanicModeOn() {
    return panicModeOn;
  }

  public boolean isSET1ModeSet() {
    return SET1Mode;
  }

  public boolean isSET2ModeSet() {
    return SET2Mode;
  }


  public static class Builder {

    private boolean SET1Mode = false;
    private boolean SET2Mode = false;
    /**
     * The default is a LockingStatus built with its own defaults, where every door and the trunk
     * count as locked, so isVehicleLocked on it returns true.
     */
    private LockingStatus lockingStatus = new LockingStatus.Builder().build();
    private boolean panicModeOn = false;

    public SecurityStatus build() {
      return new SecurityStatus(this);
    }

    /**
     * There is no null check here; a null argument replaces the default and is returned as is by
     * getLockingStatus.
     */
    public Builder setLockingStatus(LockingStatus lockingStatus) {
      this.lockingStatus = lockingStatus;
      return this;
    }

    public Builder setPanicMode(boolean active) {
      this.panicModeOn = active;
      return this;
    }

    public Builder setSET1Mode(boolean active) {
      this.SET1Mode = active;
      return this;
    }

    public Builder setSET2Mode(boolean active) {
      this.SET2Mode = active;
      return this;
    }

  }
}
