/*
 * Supplies a VirtualKeyLocalSourceImpl for the VirtualKeyLocalSource binding: get fetches a store
 * from the provider, passes it through the module's bindStore and returns it once checked for
 * null.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.local.VirtualKeyLocalSourceImpl;

import javax.inject.Provider;

public final class StoreBindingFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<VirtualKeyLocalSourceImpl> storeProvider;

    private StoreBindingFactory(RepositoryModule module, Provider<VirtualKeyLocalSourceImpl> storeProvider) {
        this.module = module;
        this.storeProvider = storeProvider;
    }

    @Override
    public Object get() {
        VirtualKeyLocalSourceImpl store = storeProvider.get();
        // bindStore just returns its argument, so the store returned below is the one the provider
        // gave; a null passes through here and fails at the next check.
        this.module.bindStore(store);
        dagger.internal.Preconditions.checkNotNull(store, "Cannot return null from a non-@Nullable @Provides method");
        return store;
    }

    public static StoreBindingFactory create(RepositoryModule module, Provider<VirtualKeyLocalSourceImpl> storeProvider) {
        return new StoreBindingFactory(module, storeProvider);
    }
}
