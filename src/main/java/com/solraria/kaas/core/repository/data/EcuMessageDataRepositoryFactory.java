/*
 * Assembles EcuMessageDataRepository for dependency injection from two providers, one for the
 * message data sources and one for the entity mapper.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageDataRepositoryFactory implements Factory {

    private final Provider<EcuMessageDataSources> dataStoreFactoryProvider;
    private final Provider<EcuMessageEntityDataMapper> entityDataMapperProvider;

    private EcuMessageDataRepositoryFactory(
        Provider<EcuMessageDataSources> dataStoreFactoryProvider,
        Provider<EcuMessageEntityDataMapper> entityDataMapperProvider
    ) {
        this.dataStoreFactoryProvider = dataStoreFactoryProvider;
        this.entityDataMapperProvider = entityDataMapperProvider;
    }

    @Override
    public final Object get() {
        // Both providers are queried on every get call and a new repository is built each time.
        // Arguments follow the repository constructor's order, sources and then mapper.
        return new EcuMessageDataRepository(
            dataStoreFactoryProvider.get(),
            entityDataMapperProvider.get()
        );
    }

    /**
     * This is the static entry point. Because the constructor is private, it is the only way to
     * obtain the factory from outside the class.
     */
    public static EcuMessageDataRepositoryFactory create(
        Provider<EcuMessageDataSources> dataStoreFactoryProvider,
        Provider<EcuMessageEntityDataMapper> entityDataMapperProvider
    ) {
        return new EcuMessageDataRepositoryFactory(dataStoreFactoryProvider, entityDataMapperProvider);
    }
}
