/*
 * Exposes an RtcSyncDataRepository as the RtcSyncRepository binding: get pulls a repository from
 * the injected provider, hands it to the module's provider method and returns that instance after
 * a null check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<RtcSyncDataRepository> repositoryProvider;

    private RtcSyncRepositoryFactory(RepositoryModule module, Provider<RtcSyncDataRepository> repositoryProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        RtcSyncDataRepository repository = repositoryProvider.get();
        // provideRtcSyncRepository returns its argument unchanged, so the repository from the
        // provider is what callers receive.
        this.module.provideRtcSyncRepository(repository);
        dagger.internal.Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
        return repository;
    }

    public static RtcSyncRepositoryFactory create(RepositoryModule module, Provider<RtcSyncDataRepository> repositoryProvider) {
        return new RtcSyncRepositoryFactory(module, repositoryProvider);
    }
}
