/*
 * Supplies the WorkManager binding by delegating each get call to ServiceModule, which uses the
 * no-argument WorkManager.getInstance.
 */
package com.solraria.cosma.core.inject;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WorkManagerProvider implements Factory {
  private final ServiceModule module;

  private WorkManagerProvider(ServiceModule module) {
    this.module = module;
  }

  public static WorkManagerProvider create(ServiceModule module) {
    return new WorkManagerProvider(module);
  }

  @Override
  public final Object get() {
    WorkManager instance = module.workManager();
    // A null from the module is turned into an exception here.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return instance;
  }
}
