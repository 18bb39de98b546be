/*
 * Static helper that returns a new VirtualKeySelector for each call, passing the repository, RTC
 * controller and key cache unchanged to its package-private constructor.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCache;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.internal.Factory;

public final class VirtualKeySelectorFactory {
  public static VirtualKeySelector create(VirtualKeyRepository virtualKeyRepository,
      RtcController rtcController, VirtualKeyCache virtualKeyCache) {
    return new VirtualKeySelector(virtualKeyRepository, rtcController, virtualKeyCache);
  }
}
