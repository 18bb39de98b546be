/*
 * Exposes an EcuMessageDataRepository as the EcuMessageRepository binding: get obtains a
 * repository from the injected provider, passes it to the module's provider method and returns
 * that instance once it is known to be non-null.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;

import javax.inject.Provider;

public final class EcuMessageRepositoryFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<EcuMessageDataRepository> repositoryProvider;

    private EcuMessageRepositoryFactory(RepositoryModule module, Provider<EcuMessageDataRepository> repositoryProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        // Each get call asks the provider again, so whether callers share one repository depends
        // on that provider.
        EcuMessageDataRepository repository = repositoryProvider.get();
        this.module.provideEcuMessageRepository(repository);
        dagger.internal.Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
        return repository;
    }

    public static EcuMessageRepositoryFactory create(RepositoryModule module, Provider<EcuMessageDataRepository> repositoryProvider) {
        return new EcuMessageRepositoryFactory(module, repositoryProvider);
    }
}
