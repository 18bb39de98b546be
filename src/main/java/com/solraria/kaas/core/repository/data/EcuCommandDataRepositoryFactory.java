/*
 * Builds EcuCommandDataRepository for dependency injection from a provider of
 * EcuCommandDataSources.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.EcuCommandDataSources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandDataRepositoryFactory implements Factory {

    private final Provider<EcuCommandDataSources> storeFactoryProvider;

    private EcuCommandDataRepositoryFactory(Provider<EcuCommandDataSources> storeFactoryProvider) {
        this.storeFactoryProvider = storeFactoryProvider;
    }

    @Override
    public final Object get() {
        // Each get queries the provider and constructs a new repository, with no instance kept
        // between calls.
        return new EcuCommandDataRepository(storeFactoryProvider.get());
    }

    public static EcuCommandDataRepositoryFactory create(Provider<EcuCommandDataSources> storeFactoryProvider) {
        return new EcuCommandDataRepositoryFactory(storeFactoryProvider);
    }
}
