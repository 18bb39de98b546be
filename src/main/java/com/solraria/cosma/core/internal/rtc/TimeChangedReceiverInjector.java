package com.solraria.cosma.core.internal.rtc;

/**
 * Injector class containing all the member injection methods for a {@link TimeChangedBroadcastReceiver} object
 */
public final class TimeChangedReceiverInjector {
  /**
   * Assigns the receiver's package-private field directly, so this class must stay in the same
   * package.
   */
  public static void injectRtcController(TimeChangedBroadcastReceiver instance, RtcController rtcController) {
    instance.rtcController = rtcController;
  }
}
