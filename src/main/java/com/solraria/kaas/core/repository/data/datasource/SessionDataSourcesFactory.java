/*
 * Dagger Factory producing a new SessionDataSources from the API provider on each get. The private
 * constructor leaves create as the only entry point.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionDataSourcesFactory implements Factory {
    private final Provider<RestApi> apiProvider;

    private SessionDataSourcesFactory(Provider<RestApi> provider) {
        this.apiProvider = provider;
    }

    @Override
    public final SessionDataSources get() {
        // The provider is asked again on every call.
        return new SessionDataSources(this.apiProvider.get());
    }

    public static SessionDataSourcesFactory create(Provider<RestApi> provider) {
        return new SessionDataSourcesFactory(provider);
    }
}
