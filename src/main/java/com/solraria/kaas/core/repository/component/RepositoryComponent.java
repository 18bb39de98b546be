/*
 * Exposes one operation: filling a RepositoryFactory with its repositories.
 */
package com.solraria.kaas.core.repository.component;

import com.solraria.kaas.core.repository.RepositoryFactory;

public interface RepositoryComponent {

    void inject(RepositoryFactory repositoryFactory);

}
