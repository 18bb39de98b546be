/*
 * Builds ClientDeviceDataRepository for dependency injection by wrapping a provider of
 * SessionDataSources.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.SessionDataSources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientDeviceDataRepositoryFactory implements Factory {

  private final Provider<SessionDataSources> storeFactoryProvider;

  private ClientDeviceDataRepositoryFactory(Provider<SessionDataSources> storeFactoryProvider) {
    this.storeFactoryProvider = storeFactoryProvider;
  }

  @Override
  public final Object get() {
    // Nothing is cached, so every get call pulls from the provider and builds a new repository,
    // returned as a raw Object.
    return new ClientDeviceDataRepository(storeFactoryProvider.get());
  }

  public static ClientDeviceDataRepositoryFactory create(Provider<SessionDataSources> storeFactoryProvider) {
    return new ClientDeviceDataRepositoryFactory(storeFactoryProvider);
  }
}
