/*
 * Makes the SmartAccess SDK singleton injectable through the framework's Factory interface. get
 * delegates to a static helper that asks the module and rejects null.
 */
package com.solraria.cosma.honda.internal.dagger;

import com.solraria.cosma.core.SmartAccess;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CosmaHondaBusinessModule_ProvideSmartAccessControllerFactory implements Factory<SmartAccess> {
  private final CosmaHondaBusinessModule module;

  public CosmaHondaBusinessModule_ProvideSmartAccessControllerFactory(
      CosmaHondaBusinessModule module) {
    this.module = module;
  }

  @Override
  public SmartAccess get() {
    // Every call yields the module's static SDK instance, so all injected consumers share one
    // SmartAccess.
    return provideSmartAccessController(module);
  }

  public static CosmaHondaBusinessModule_ProvideSmartAccessControllerFactory create(
      CosmaHondaBusinessModule module) {
    return new CosmaHondaBusinessModule_ProvideSmartAccessControllerFactory(module);
  }

  public static SmartAccess provideSmartAccessController(CosmaHondaBusinessModule instance) {
    SmartAccess access = instance.provideSmartAccessController();
    // If the SDK field is still null when requested, injection fails here with this message.
    Preconditions.checkNotNull(access, "Cannot return null from a non-@Nullable @Provides method");
    return access;
  }
}
