package com.solraria.cosma.core.internal.virtualkey;

import com.solraria.cosma.core.middlewarekey.MiddlewareKeyFetcher;
import com.solraria.kaas.core.security.SecurityController;

import f.c.b_2;

public final class VirtualKeyVerifierFactory implements b_2<VirtualKeyVerifier> {
  /**
   * Builds a new verifier on every call; nothing is cached here.
   */
  public static VirtualKeyVerifier newInstance(SecurityController controller,
      MiddlewareKeyFetcher keySource) {
    return new VirtualKeyVerifier(controller, keySource);
  }
}
