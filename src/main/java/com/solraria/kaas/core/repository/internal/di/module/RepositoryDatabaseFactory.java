/*
 * Supplies the Room database built by RepositoryModule.provideDatabase, with a null check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

public final class RepositoryDatabaseFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private RepositoryDatabaseFactory(RepositoryModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        // Every get call builds a new kaas-repository database with the 7 to 8 and 8 to 9
        // migrations and destructive fallback, and registers it with RepositoryDatabaseInstance.
        RepositoryDatabase database = this.module.provideDatabase();
        dagger.internal.Preconditions.checkNotNull(database, "Cannot return null from a non-@Nullable @Provides method");
        return database;
    }

    public static RepositoryDatabaseFactory create(RepositoryModule module) {
            return new RepositoryDatabaseFactory(module);
    }
}
