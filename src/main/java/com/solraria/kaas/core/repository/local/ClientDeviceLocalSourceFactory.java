/*
 * Produces ClientDeviceLocalSourceImpl instances over the database from the given provider. Each
 * get() builds a new one; the DoubleCheck wrapper in the component is what keeps a single
 * instance.
 */
package com.solraria.kaas.core.repository.local;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the {@link ClientDeviceLocalSourceImpl}.
 */
public final class ClientDeviceLocalSourceFactory implements Factory<ClientDeviceLocalSourceImpl> {

    private final Provider<RepositoryDatabase> databaseProvider;

    private ClientDeviceLocalSourceFactory(final Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static ClientDeviceLocalSourceFactory create(final Provider<RepositoryDatabase> databaseProvider) {
        return new ClientDeviceLocalSourceFactory(databaseProvider);
    }

    @Override
    public ClientDeviceLocalSourceImpl get() {
        // Calls databaseProvider.get() only here, so the database is obtained when a local source
        // is first requested, not when the factory is created.
        return new ClientDeviceLocalSourceImpl(databaseProvider.get());
    }
}
