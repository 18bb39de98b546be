/*
 * Exposes a KaasRestClient as the RestApi binding: get obtains a client from the provider, routes
 * it through provideRestApi, which returns its argument as is, and returns the client after a null
 * check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.net.KaasRestClient;

import javax.inject.Provider;

public final class RestApiFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<KaasRestClient> restClientProvider;

    private RestApiFactory(RepositoryModule module, Provider<KaasRestClient> restClientProvider) {
        this.module = module;
        this.restClientProvider = restClientProvider;
    }

    @Override
    public Object get() {
        // Each get call asks the provider again, so whether the client is shared depends on that
        // provider.
        KaasRestClient restClient = restClientProvider.get();
        this.module.provideRestApi(restClient);
        dagger.internal.Preconditions.checkNotNull(restClient, "Cannot return null from a non-@Nullable @Provides method");
        return restClient;
    }

    public static RestApiFactory create(RepositoryModule module, Provider<KaasRestClient> restClientProvider) {
        return new RestApiFactory(module, restClientProvider);
    }
}
