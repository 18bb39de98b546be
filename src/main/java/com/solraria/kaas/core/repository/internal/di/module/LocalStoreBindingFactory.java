/*
 * Supplies a ClientDeviceLocalSourceImpl for the ClientDeviceLocalSource binding: get takes a
 * store from the provider, routes it through bindLocalStore and returns it after a null check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.local.ClientDeviceLocalSourceImpl;

import javax.inject.Provider;

public final class LocalStoreBindingFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<ClientDeviceLocalSourceImpl> storeProvider;

    private LocalStoreBindingFactory(RepositoryModule module, Provider<ClientDeviceLocalSourceImpl> storeProvider) {
        this.module = module;
        this.storeProvider = storeProvider;
    }

    @Override
    public Object get() {
        ClientDeviceLocalSourceImpl store = storeProvider.get();
        // bindLocalStore hands back its argument as is, so the provider's store is returned
        // directly; a null store passes through it and fails at the check.
        this.module.bindLocalStore(store);
        dagger.internal.Preconditions.checkNotNull(store, "Cannot return null from a non-@Nullable @Provides method");
        return store;
    }

    public static LocalStoreBindingFactory create(RepositoryModule module, Provider<ClientDeviceLocalSourceImpl> storeProvider) {
        return new LocalStoreBindingFactory(module, storeProvider);
    }
}
