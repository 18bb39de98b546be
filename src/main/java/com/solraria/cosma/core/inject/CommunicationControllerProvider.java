/*
 * Supplies the communication controller by delegating each get call to ServiceModule, which asks
 * CommunicationFactory for one tied to the application.
 */
package com.solraria.cosma.core.inject;

import com.solraria.cosma.communication.CommunicationController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicationControllerProvider implements Factory {
  private final ServiceModule module;

  private CommunicationControllerProvider(ServiceModule module) {
    this.module = module;
  }

  public static CommunicationControllerProvider create(ServiceModule module) {
    return new CommunicationControllerProvider(module);
  }

  @Override
  public final Object get() {
    CommunicationController instance = module.communicationController();
    // Null from the factory path is rejected here, so injected code never receives a null
    // controller.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
