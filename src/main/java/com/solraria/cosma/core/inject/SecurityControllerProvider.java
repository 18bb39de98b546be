/*
 * Supplies the security controller by asking ServiceModule, which builds a fresh SecurityFactory
 * config on every call before requesting the controller.
 */
package com.solraria.cosma.core.inject;

import com.solraria.kaas.core.security.SecurityController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityControllerProvider implements Factory {
  private final ServiceModule module;

  private SecurityControllerProvider(ServiceModule module) {
    this.module = module;
  }

  public static SecurityControllerProvider create(ServiceModule module) {
    return new SecurityControllerProvider(module);
  }

  @Override
  public final Object get() {
    // The config passed on sets a 5000 ms TLS handshake timeout and keeps key pairs in RAM for 3
    // seconds.
    SecurityController instance = module.securityController();
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
