/*
 * Exposes the SmartAccessExecutor as the registry binding: get takes the executor from an upstream
 * provider, routes it through ServiceModule.bindRegistry and returns that same object.
 */
package com.solraria.cosma.core.inject;

import com.solraria.cosma.core.executor.SmartAccessExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommunicationRegistryProvider implements Factory {
  private final ServiceModule module;

  private final Provider<SmartAccessExecutor> serviceProvider;

  private CommunicationRegistryProvider(ServiceModule module,
      Provider<SmartAccessExecutor> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  public static CommunicationRegistryProvider create(ServiceModule module,
      Provider<SmartAccessExecutor> serviceProvider) {
    return new CommunicationRegistryProvider(module, serviceProvider);
  }

  @Override
  public final Object get() {
    SmartAccessExecutor service = serviceProvider.get();
    // bindRegistry hands its argument straight back, so its result is dropped; the null check runs
    // after this call, so a null reaches bindRegistry before being rejected.
    module.bindRegistry(service);
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
