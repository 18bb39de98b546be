/*
 * Exposes an EmptyClearable as the listener binding: get pulls it from the upstream provider,
 * passes it through ServiceModule.bindListener and returns it unchanged.
 */
package com.solraria.cosma.core.inject;

import com.solraria.cosma.core.executor.EmptyClearable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ListenerProvider implements Factory {
  private final ServiceModule module;

  private final Provider<EmptyClearable> listenerProvider;

  private ListenerProvider(ServiceModule module, Provider<EmptyClearable> listenerProvider) {
    this.module = module;
    this.listenerProvider = listenerProvider;
  }

  public static ListenerProvider create(ServiceModule module,
      Provider<EmptyClearable> listenerProvider) {
    return new ListenerProvider(module, listenerProvider);
  }

  @Override
  public final Object get() {
    EmptyClearable listener = listenerProvider.get();
    // bindListener returns its argument typed as Clearable; the result is ignored because the
    // listener itself is what get hands back.
    module.bindListener(listener);
    Preconditions.checkNotNull(listener, "Cannot return null from a non-@Nullable @Provides method");
    return listener;
  }
}
