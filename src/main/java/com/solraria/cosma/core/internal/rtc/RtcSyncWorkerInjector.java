package com.solraria.cosma.core.internal.rtc;

import com.solraria.kaas.core.repository.net.RestApi;

/**
 * Injector class containing all the member injection methods for a {@link RtcSyncWorker} object
 */
public final class RtcSyncWorkerInjector {
  /**
   * Assigns the package-private field directly, so this class must stay in RtcSyncWorker's
   * package.
   */
  public static void injectRtcController(RtcSyncWorker instance, RtcController rtcController) {
    instance.rtcController = rtcController;
  }

  public static void injectKeycoreApi(RtcSyncWorker instance, RestApi keycoreApi) {
    instance.keycoreApi = keycoreApi;
  }
}
