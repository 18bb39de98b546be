/*
 * Builds a new EcuMessageDataSources on each get from the local-store and API providers, in that
 * argument order. The constructor is private, so create is the only way to obtain the factory.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.EcuCommandLocalSource;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageDataSourcesFactory implements Factory {
    private final Provider<EcuCommandLocalSource> localProvider;
    private final Provider<RestApi> apiProvider;

    private EcuMessageDataSourcesFactory(Provider<EcuCommandLocalSource> provider, Provider<RestApi> provider2) {
        this.localProvider = provider;
        this.apiProvider = provider2;
    }

    @Override
    public final EcuMessageDataSources get() {
        // The first provider feeds the local store and the second the API. Swapping them in create
        // would not compile, because their generic types differ.
        return new EcuMessageDataSources(this.localProvider.get(), this.apiProvider.get());
    }

    public static EcuMessageDataSourcesFactory create(Provider<EcuCommandLocalSource> provider, Provider<RestApi> provider2) {
        return new EcuMessageDataSourcesFactory(provider, provider2);
    }
}
