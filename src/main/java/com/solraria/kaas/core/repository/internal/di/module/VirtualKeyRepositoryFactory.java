/*
 * Exposes a VirtualKeyDataRepository as the VirtualKeyRepository binding: get draws a repository
 * from the injected provider, runs it through the module's provider method and returns that same
 * instance after a null check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<VirtualKeyDataRepository> repositoryProvider;

    private VirtualKeyRepositoryFactory(RepositoryModule module, Provider<VirtualKeyDataRepository> repositoryProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        VirtualKeyDataRepository repository = repositoryProvider.get();
        // provideVirtualKeyRepository returns its argument unchanged, so the provider's repository
        // is returned; a null one reaches the module before the check below throws.
        this.module.provideVirtualKeyRepository(repository);
        dagger.internal.Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
        return repository;
    }

    public static VirtualKeyRepositoryFactory create(RepositoryModule module, Provider<VirtualKeyDataRepository> repositoryProvider) {
        return new VirtualKeyRepositoryFactory(module, repositoryProvider);
    }
}
