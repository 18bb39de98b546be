/*
 * Immutable pair of a remaining-time status and a time count; getTimeUnit always reports minutes,
 * so callers read getTimeLeft in minutes.
 */
package com.solraria.cosma.honda.carstatus.other.model;

import androidx.annotation.Keep;

import java.util.concurrent.TimeUnit;

@Keep
public class PreAcRemainingTime {

  private final RemainingTimeStatus remainingTimeStatus;
  /**
   * Boxed so it can be null, as in the default instance.
   */
  private final Integer timeLeft;

  public PreAcRemainingTime(RemainingTimeStatus remainingTimeStatus, Integer timeLeft) {
    this.remainingTimeStatus = remainingTimeStatus;
    this.timeLeft = timeLeft;
  }

  /**
   * Package-private default used by OtherCarStatus.Builder: DISABLED status with a null time.
   */
  static PreAcRemainingTime createDefault() {
    return new PreAcRemainingTime(RemainingTimeStatus.DISABLED, null);
  }

  public RemainingTimeStatus getRemainingTimeStatus() {
    return remainingTimeStatus;
  }

  public Integer getTimeLeft() {
    return timeLeft;
  }

  public TimeUnit getTimeUnit() {
    return TimeUnit.MINUTES;
  }

}
