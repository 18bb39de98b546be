/*
 * Dagger Factory that builds a new EcuCommandDataSources each time get is called, taking the API,
 * the local source and the mapper from their providers at that moment. Because the constructor is
 * private, the factory can only be obtained through create.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.ClientDeviceLocalSource;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandDataSourcesFactory implements Factory {

    private final Provider<RestApi> apiProvider;
    private final Provider<ClientDeviceLocalSource> localProvider;
    private final Provider<EcuCommandPrivateDataMapper> mapperProvider;


    private EcuCommandDataSourcesFactory(Provider<RestApi> restApiProvider, Provider<ClientDeviceLocalSource> clientDeviceLocalSourceProvider, Provider<EcuCommandPrivateDataMapper> ecuCommandPrivateDataMapperProvider) {
        this.apiProvider = restApiProvider;
        this.localProvider = clientDeviceLocalSourceProvider;
        this.mapperProvider = ecuCommandPrivateDataMapperProvider;
    }

    @Override
    public final EcuCommandDataSources get() {
        // Each get asks every provider again, so whether the held objects are shared depends on
        // how those providers are scoped.
        return new EcuCommandDataSources(apiProvider.get(), localProvider.get(), mapperProvider.get());
    }

    public static EcuCommandDataSourcesFactory create(Provider<RestApi> restApiProvider, Provider<ClientDeviceLocalSource> clientDeviceLocalSourceProvider, Provider<EcuCommandPrivateDataMapper> ecuCommandPrivateDataMapperProvider) {
        return new EcuCommandDataSourcesFactory(restApiProvider, clientDeviceLocalSourceProvider, ecuCommandPrivateDataMapperProvider);
    }
}
