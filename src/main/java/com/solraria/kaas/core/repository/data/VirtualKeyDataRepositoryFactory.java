/*
 * Builds VirtualKeyDataRepository for dependency injection from three providers: the data sources,
 * the entity-to-private mapper and the private-to-entity mapper.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.VirtualKeyDataSources;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyDataRepositoryFactory implements Factory {

    /**
     * Provides the source pair that the repository uses for remote and local key access.
     */
    private final Provider<VirtualKeyDataSources> dataStoreFactoryProvider;
    private final Provider<VirtualKeyEntityDataMapper> entityDataMapperProvider;
    private final Provider<VirtualKeyEntityMapper> privateDataMapperProvider;

    private VirtualKeyDataRepositoryFactory(
        Provider<VirtualKeyDataSources> dataStoreFactoryProvider,
        Provider<VirtualKeyEntityDataMapper> entityDataMapperProvider,
        Provider<VirtualKeyEntityMapper> privateDataMapperProvider
    ) {
        this.dataStoreFactoryProvider = dataStoreFactoryProvider;
        this.entityDataMapperProvider = entityDataMapperProvider;
        this.privateDataMapperProvider = privateDataMapperProvider;
    }

    @Override
    public final Object get() {
        // Each get call queries all three providers and constructs a new repository, passing
        // arguments in the order the repository constructor declares them.
        return new VirtualKeyDataRepository(
            dataStoreFactoryProvider.get(),
            entityDataMapperProvider.get(),
            privateDataMapperProvider.get()
        );
    }

    /**
     * This is the static entry point. With the constructor private, it is the only way to obtain
     * the factory from outside the class.
     */
    public static VirtualKeyDataRepositoryFactory create(
        Provider<VirtualKeyDataSources> dataStoreFactoryProvider,
        Provider<VirtualKeyEntityDataMapper> entityDataMapperProvider,
        Provider<VirtualKeyEntityMapper> privateDataMapperProvider
    ) {
        return new VirtualKeyDataRepositoryFactory(dataStoreFactoryProvider, entityDataMapperProvider, privateDataMapperProvider);
    }
}
