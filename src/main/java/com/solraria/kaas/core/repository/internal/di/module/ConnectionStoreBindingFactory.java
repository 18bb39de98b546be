/*
 * Supplies an EcuCommandLocalSourceImpl for the EcuCommandLocalSource binding: get takes an
 * instance from the injected provider, passes it through the module's bindConnectionStore and
 * returns it after a null check.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.local.EcuCommandLocalSourceImpl;

import javax.inject.Provider;

public final class ConnectionStoreBindingFactory implements dagger.internal.Factory {
    private final RepositoryModule module;

    private final Provider<EcuCommandLocalSourceImpl> connectionStoreProvider;

    private ConnectionStoreBindingFactory(RepositoryModule module, Provider<EcuCommandLocalSourceImpl> connectionStoreProvider) {
        this.module = module;
        this.connectionStoreProvider = connectionStoreProvider;
    }

    @Override
    public Object get() {
        EcuCommandLocalSourceImpl connectionStore = connectionStoreProvider.get();
        // bindConnectionStore returns its argument unchanged, so returning the provider's instance
        // gives the same object; a null instance reaches the module before the check below throws.
        this.module.bindConnectionStore(connectionStore);
        dagger.internal.Preconditions.checkNotNull(connectionStore, "Cannot return null from a non-@Nullable @Provides method");
        return connectionStore;
    }

    public static ConnectionStoreBindingFactory create(RepositoryModule module, Provider<EcuCommandLocalSourceImpl> connectionStoreProvider) {
        return new ConnectionStoreBindingFactory(module, connectionStoreProvider);
    }
}
