/*
 * Exposes an EcuCommandDataRepository as the EcuCommandRepository binding: get pulls a repository
 * from the injected provider, runs it through the module's provider method and returns that same
 * instance after a null check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;

import javax.inject.Provider;

public final class EcuCommandRepositoryFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<EcuCommandDataRepository> repositoryProvider;

    private EcuCommandRepositoryFactory(RepositoryModule module, Provider<EcuCommandDataRepository> repositoryProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        EcuCommandDataRepository repository = repositoryProvider.get();
        // provideEcuCommandRepository only returns its argument, so its result is not kept; the
        // provider's repository is the value handed back.
        this.module.provideEcuCommandRepository(repository);
        dagger.internal.Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
        return repository;
    }

    public static EcuCommandRepositoryFactory create(RepositoryModule module, Provider<EcuCommandDataRepository> repositoryProvider) {
        return new EcuCommandRepositoryFactory(module, repositoryProvider);
    }
}
