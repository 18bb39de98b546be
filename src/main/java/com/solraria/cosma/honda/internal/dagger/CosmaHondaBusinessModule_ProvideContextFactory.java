/*
 * Makes the module's stored context available to the graph as a Factory, so other factories can
 * receive it through a Provider.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CosmaHondaBusinessModule_ProvideContextFactory implements Factory<Context> {
  private final CosmaHondaBusinessModule module;

  public CosmaHondaBusinessModule_ProvideContextFactory(CosmaHondaBusinessModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // Each call returns the same context object held by the module. No new context is created.
    return provideContext(module);
  }

  public static CosmaHondaBusinessModule_ProvideContextFactory create(
      CosmaHondaBusinessModule module) {
    return new CosmaHondaBusinessModule_ProvideContextFactory(module);
  }

  public static Context provideContext(CosmaHondaBusinessModule instance) {
    Context context = instance.provideContext();
    // If the module was constructed with a null context, the failure surfaces on the first request
    // here.
    Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
}
