package com.solraria.cosma.core.internal.virtualkey;

import androidx.work.u;

import f.c.b_2;

import javax.inject.Provider;

public final class VirtualKeyPullSchedulerFactory implements b_2 {
  private final Provider<u> workManagerProvider;

  private VirtualKeyPullSchedulerFactory(Provider<u> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }
  
  public static VirtualKeyPullSchedulerFactory create(Provider<u> workManagerProvider) {
    return new VirtualKeyPullSchedulerFactory(workManagerProvider);
  }

  @Override
  public final Object get() {
    // The provider is asked on every get, so each call builds a new scheduler around the manager
    // it returns.
    u workManager = this.workManagerProvider.get();
    return new VirtualKeyPullScheduler(workManager);
  }
}
