/*
 * Exposes the module's communication controller through the framework's Factory interface. No
 * provider inputs are needed because the module uses its own stored context.
 */
package com.solraria.cosma.honda.internal.dagger;

import com.solraria.cosma.communication.CommunicationController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CosmaHondaBusinessModule_ProvideBleServiceControllerFactory implements Factory<CommunicationController> {
  private final CosmaHondaBusinessModule module;

  public CosmaHondaBusinessModule_ProvideBleServiceControllerFactory(CosmaHondaBusinessModule module) {
    this.module = module;
  }

  @Override
  public CommunicationController get() {
    // Delegates to the static helper so that direct callers and the framework go through the same
    // null check.
    return provideBleServiceController(module);
  }

  public static CosmaHondaBusinessModule_ProvideBleServiceControllerFactory create(
      CosmaHondaBusinessModule module) {
    return new CosmaHondaBusinessModule_ProvideBleServiceControllerFactory(module);
  }

  public static CommunicationController provideBleServiceController(CosmaHondaBusinessModule instance) {
    CommunicationController controller = instance.provideBleServiceController();
    // A null controller from the communication factory fails here immediately as a
    // NullPointerException rather than later at its first use.
    Preconditions.checkNotNull(controller, "Cannot return null from a non-@Nullable @Provides method");
    return controller;
  }
}
