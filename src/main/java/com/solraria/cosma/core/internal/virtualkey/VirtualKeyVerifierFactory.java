/*
 * Builds a new VirtualKeyVerifier from a SecurityController and a MiddlewareKeyFetcher on each
 * call, with no caching.
 */
package com.solraria.cosma.core.internal.virtualkey;

import com.solraria.cosma.core.middlewarekey.MiddlewareKeyFetcher;
import com.solraria.kaas.core.security.SecurityController;

import dagger.internal.Factory;

public final class VirtualKeyVerifierFactory {
  public static VirtualKeyVerifier newInstance(SecurityController controller,
      MiddlewareKeyFetcher keySource) {
    return new VirtualKeyVerifier(controller, keySource);
  }
}
