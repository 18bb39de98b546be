/*
 * Dagger Factory that builds a new RtcSyncDataSources from the API provider on every get. The
 * factory itself can only be obtained through create.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcSyncDataSourcesFactory implements Factory {
    private final Provider<RestApi> apiProvider;

    private RtcSyncDataSourcesFactory(Provider<RestApi> provider) {
        this.apiProvider = provider;
    }

    @Override
    public final RtcSyncDataSources get() {
        // The provider is queried on each call, not just once.
        return new RtcSyncDataSources(this.apiProvider.get());
    }

    public static RtcSyncDataSourcesFactory create(Provider<RestApi> provider) {
        return new RtcSyncDataSourcesFactory(provider);
    }
}
