package com.solraria.cosma.core.internal.authentication;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncWorkerFactory implements Factory {
  private final Provider<WorkManager> workProvider;

  private SyncWorkerFactory(Provider<WorkManager> provider) {
    workProvider = provider;
  }

  public static SyncWorkerFactory create(Provider<WorkManager> provider) {
    return new SyncWorkerFactory(provider);
  }

  @Override
  public final Object get() {
    // Each get() builds a new EcuMessageForwarder from the WorkManager instance the provider returns at call
    // time.
    return new EcuMessageForwarder(workProvider.get());
  }
}
