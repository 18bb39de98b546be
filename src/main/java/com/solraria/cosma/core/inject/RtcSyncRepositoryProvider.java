/*
 * Supplies the RTC sync repository on each get call by delegating to ServiceModule, which reads it
 * from RepositoryFactory after the module's constructor has initialised that factory.
 */
package com.solraria.cosma.core.inject;

import com.solraria.kaas.core.repository.RtcSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RtcSyncRepositoryProvider implements Factory {
  private final ServiceModule module;

  private RtcSyncRepositoryProvider(ServiceModule module) {
    this.module = module;
  }

  public static RtcSyncRepositoryProvider create(ServiceModule module) {
    return new RtcSyncRepositoryProvider(module);
  }

  @Override
  public final Object get() {
    RtcSyncRepository instance = module.rtcSyncRepository();
    // Null results fail fast here.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
