/*
 * Dagger factory that builds a new VirtualKeyPullScheduler on each get call and takes a fresh
 * WorkManager from the provider each time. The private constructor leaves create as the only way
 * to obtain the factory.
 */
package com.solraria.cosma.core.internal.virtualkey;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyPullSchedulerFactory implements Factory {
  private final Provider<WorkManager> workManagerProvider;

  private VirtualKeyPullSchedulerFactory(Provider<WorkManager> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }
  
  public static VirtualKeyPullSchedulerFactory create(Provider<WorkManager> workManagerProvider) {
    return new VirtualKeyPullSchedulerFactory(workManagerProvider);
  }

  @Override
  public final Object get() {
    WorkManager workManager = this.workManagerProvider.get();
    return new VirtualKeyPullScheduler(workManager);
  }
}
