/*
 * Creates an EcuCommandLocalSourceImpl over the database supplied by the injected provider, a new
 * instance per get(). Reuse of a single instance comes from the DoubleCheck wrapper in the
 * component.
 */
package com.solraria.kaas.core.repository.local;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the {@link EcuCommandLocalSourceImpl}.
 */
public final class EcuCommandLocalSourceFactory implements Factory<EcuCommandLocalSourceImpl> {

    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuCommandLocalSourceFactory(final Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static EcuCommandLocalSourceFactory create(final Provider<RepositoryDatabase> databaseProvider) {
        return new EcuCommandLocalSourceFactory(databaseProvider);
    }

    @Override
    public EcuCommandLocalSourceImpl get() {
        // The database is fetched from its provider here, at first use rather than when the
        // factory is created.
        return new EcuCommandLocalSourceImpl(databaseProvider.get());
    }
}
