/*
 * Creates a VirtualKeyLocalSourceImpl per get() over the database from the given provider. The
 * component's DoubleCheck wrapper keeps a single instance.
 */
package com.solraria.kaas.core.repository.local;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the {@link VirtualKeyLocalSourceImpl}.
 */
public final class VirtualKeyLocalSourceFactory implements Factory<VirtualKeyLocalSourceImpl> {

    private final Provider<RepositoryDatabase> databaseProvider;

    private VirtualKeyLocalSourceFactory(final Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static VirtualKeyLocalSourceFactory create(final Provider<RepositoryDatabase> databaseProvider) {
        return new VirtualKeyLocalSourceFactory(databaseProvider);
    }

    @Override
    public VirtualKeyLocalSourceImpl get() {
        // Fetching the database here defers its construction until a virtual key local source is
        // first needed.
        return new VirtualKeyLocalSourceImpl(databaseProvider.get());
    }
}
