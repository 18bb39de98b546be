/*
 * Supplies the Context binding from ServiceModule on every get call.
 */
package com.solraria.cosma.core.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory {
  private final ServiceModule module;

  private ContextProvider(ServiceModule module) {
    this.module = module;
  }

  public static ContextProvider create(ServiceModule module) {
    return new ContextProvider(module);
  }

  @Override
  public final Object get() {
    // This is the Application given to ServiceModule's constructor, so every injected Context is
    // the application-wide one, not a screen's.
    Context instance = module.context();
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
