package com.solraria.cosma.core.internal.authentication;

import androidx.work.u;

import f.c.b_2;

import javax.inject.Provider;

public final class SyncWorkerFactory implements b_2 {
  private final Provider<u> workProvider;

  private SyncWorkerFactory(Provider<u> provider) {
    workProvider = provider;
  }

  public static SyncWorkerFactory create(Provider<u> provider) {
    return new SyncWorkerFactory(provider);
  }

  @Override
  public final Object get() {
    // Each get() builds a new EcuMessageForwarder from the u instance the provider returns at call
    // time.
    return new EcuMessageForwarder(workProvider.get());
  }
}
