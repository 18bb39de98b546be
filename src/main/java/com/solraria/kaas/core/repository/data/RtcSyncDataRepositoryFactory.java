/*
 * Builds RtcSyncDataRepository for dependency injection from a provider of RtcSyncDataSources.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.RtcSyncDataSources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcSyncDataRepositoryFactory implements Factory {

  private final Provider<RtcSyncDataSources> storeFactoryProvider;

  private RtcSyncDataRepositoryFactory(Provider<RtcSyncDataSources> storeFactoryProvider) {
    this.storeFactoryProvider = storeFactoryProvider;
  }

  @Override
  public final Object get() {
    // Each get call queries the provider and returns a new repository.
    return new RtcSyncDataRepository(storeFactoryProvider.get());
  }

  public static RtcSyncDataRepositoryFactory create(Provider<RtcSyncDataSources> storeFactoryProvider) {
    return new RtcSyncDataRepositoryFactory(storeFactoryProvider);
  }
}
