/*
 * Supplies the virtual key repository by asking ServiceModule on each get call; the module takes
 * it from RepositoryFactory.
 */
package com.solraria.cosma.core.inject;

import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VirtualKeyRepositoryProvider implements Factory {
  private final ServiceModule module;

  private VirtualKeyRepositoryProvider(ServiceModule module) {
    this.module = module;
  }

  public static VirtualKeyRepositoryProvider create(ServiceModule module) {
    return new VirtualKeyRepositoryProvider(module);
  }

  @Override
  public final Object get() {
    VirtualKeyRepository instance = module.virtualKeyRepository();
    // Rejects a null with an exception so injected code never receives one.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
