/*
 * Exposes the market-specific light-warning builder through the framework's Factory interface,
 * delegating the choice to the module's switch on the configured market.
 */
package com.solraria.cosma.honda.internal.dagger;

import com.solraria.cosma.honda.internal.vehiclewarning.light.LightWarningBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CosmaHondaBusinessModule_ProvideLightWarningBuilderFactory implements Factory<LightWarningBuilder> {
  private final CosmaHondaBusinessModule module;

  public CosmaHondaBusinessModule_ProvideLightWarningBuilderFactory(CosmaHondaBusinessModule module) {
    this.module = module;
  }

  @Override
  public LightWarningBuilder get() {
    // Each call re-runs the module's market switch and gets a new builder instance.
    return provideLightWarningBuilder(module);
  }

  public static CosmaHondaBusinessModule_ProvideLightWarningBuilderFactory create(
      CosmaHondaBusinessModule module) {
    return new CosmaHondaBusinessModule_ProvideLightWarningBuilderFactory(module);
  }

  public static LightWarningBuilder provideLightWarningBuilder(CosmaHondaBusinessModule instance) {
    LightWarningBuilder builder = instance.provideLightWarningBuilder();
    // The module never returns null for a non-null market value, so in practice this check only
    // guards against changes to the module's switch.
    Preconditions.checkNotNull(builder, "Cannot return null from a non-@Nullable @Provides method");
    return builder;
  }
}
