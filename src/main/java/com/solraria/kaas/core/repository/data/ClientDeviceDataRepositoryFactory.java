package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.SessionDataSources;

import f.c.b_2;

import javax.inject.Provider;

public final class ClientDeviceDataRepositoryFactory implements b_2 {

  private final Provider<SessionDataSources> storeFactoryProvider;

  private ClientDeviceDataRepositoryFactory(Provider<SessionDataSources> storeFactoryProvider) {
    this.storeFactoryProvider = storeFactoryProvider;
  }

  @Override
  public final Object get() {
    // Every get() yields a new ClientDeviceDataRepository, and the provider is asked each time.
    return new ClientDeviceDataRepository(storeFactoryProvider.get());
  }

  public static ClientDeviceDataRepositoryFactory create(Provider<SessionDataSources> storeFactoryProvider) {
    return new ClientDeviceDataRepositoryFactory(storeFactoryProvider);
  }
}
