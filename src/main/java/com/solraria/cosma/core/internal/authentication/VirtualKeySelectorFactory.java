package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.core.internal.authentication.AuthenticationStates.VirtualKeyCache;
import com.solraria.cosma.core.internal.rtc.RtcController;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import f.c.b_2;

public final class VirtualKeySelectorFactory implements b_2<VirtualKeySelector> {
  /**
   * Builds the selector straight from the given instances. No providers are held, so every call
   * returns a new selector.
   */
  public static VirtualKeySelector create(VirtualKeyRepository virtualKeyRepository,
      RtcController rtcController, VirtualKeyCache virtualKeyCache) {
    return new VirtualKeySelector(virtualKeyRepository, rtcController, virtualKeyCache);
  }
}
