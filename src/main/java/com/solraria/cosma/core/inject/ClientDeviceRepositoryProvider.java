/*
 * Hands the client device repository to the injection graph: each get call asks ServiceModule,
 * which reads it from RepositoryFactory, and nothing is cached here.
 */
package com.solraria.cosma.core.inject;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientDeviceRepositoryProvider implements Factory {
  private final ServiceModule module;

  private ClientDeviceRepositoryProvider(ServiceModule module) {
    this.module = module;
  }

  public static ClientDeviceRepositoryProvider create(ServiceModule module) {
    return new ClientDeviceRepositoryProvider(module);
  }

  @Override
  public final Object get() {
    ClientDeviceRepository instance = module.clientDeviceRepository();
    // A null from the module stops here with an exception naming the provides contract.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
