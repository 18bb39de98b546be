/*
 * Holds one process-wide RepositoryDatabase in an enum singleton. The first init call with a
 * non-null argument fixes it, and later calls change nothing. The getter returns null until then.
 */
package com.solraria.kaas.core.repository;

import androidx.annotation.Keep;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

@Keep
public enum RepositoryDatabaseInstance
{

    INSTANCE;

    private RepositoryDatabase repositoryDatabase;


    public final RepositoryDatabase getRepositoryDatabase()
    {
        return repositoryDatabase;
    }

    public final void init(final RepositoryDatabase _repositoryDatabase)
    {
        if (repositoryDatabase == null)
        {
            repositoryDatabase = _repositoryDatabase;
        }
    }
}
