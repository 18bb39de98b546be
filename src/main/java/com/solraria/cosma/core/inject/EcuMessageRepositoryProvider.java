/*
 * Supplies the ECU message repository by asking ServiceModule on each get call; the module returns
 * RepositoryFactory's instance.
 */
package com.solraria.cosma.core.inject;

import com.solraria.kaas.core.repository.EcuMessageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EcuMessageRepositoryProvider implements Factory {
  private final ServiceModule module;

  private EcuMessageRepositoryProvider(ServiceModule module) {
    this.module = module;
  }

  public static EcuMessageRepositoryProvider create(ServiceModule module) {
    return new EcuMessageRepositoryProvider(module);
  }

  @Override
  public final Object get() {
    EcuMessageRepository instance = module.ecuMessageRepository();
    // Rejects a null with an exception instead of passing it into the graph.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
