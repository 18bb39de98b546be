/*
 * Builds a new VirtualKeyDataSources on each get, passing the local-store provider's value first
 * and the API's second. The constructor is private, so create is the only way in.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyDataSourcesFactory implements Factory {
    private final Provider<VirtualKeyLocalSource> localProvider;
    private final Provider<RestApi> apiProvider;

    private VirtualKeyDataSourcesFactory(Provider<VirtualKeyLocalSource> provider, Provider<RestApi> provider2) {
        this.localProvider = provider;
        this.apiProvider = provider2;
    }

    @Override
    public final VirtualKeyDataSources get() {
        // Both providers are asked again on every call, so sharing depends on their scope.
        return new VirtualKeyDataSources(this.localProvider.get(), this.apiProvider.get());
    }

    public static VirtualKeyDataSourcesFactory create(Provider<VirtualKeyLocalSource> provider, Provider<RestApi> provider2) {
        return new VirtualKeyDataSourcesFactory(provider, provider2);
    }
}
