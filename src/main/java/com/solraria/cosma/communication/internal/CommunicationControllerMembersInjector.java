/*
 * Sets the controller's storage and plugin registry from their providers, in that order, each
 * through a static method that writes the package-private field directly.
 */
package com.solraria.cosma.communication.internal;

import com.solraria.cosma.communication.internal.store.ConfigStore;
import com.solraria.cosma.communication.plugin.PluginRegistry;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommunicationControllerMembersInjector implements MembersInjector<CommunicationController> {
    private final Provider<ConfigStore> storageProvider;
    private final Provider<PluginRegistry> pluginRegistryProvider;

    public CommunicationControllerMembersInjector(Provider<ConfigStore> storageProvider, Provider<PluginRegistry> pluginRegistryProvider) {
        this.storageProvider = storageProvider;
        this.pluginRegistryProvider = pluginRegistryProvider;
    }

    /**
     * Takes one value from each provider per call; whether that is a new instance depends on how
     * the provider is scoped.
     */
    @Override
    public void injectMembers(CommunicationController instance) {
        injectStorage(instance, storageProvider.get());
        injectPluginRegistry(instance, pluginRegistryProvider.get());
    }

    /**
     * Static so a value already at hand can be injected without a provider; injectPluginRegistry
     * works the same way.
     */
    public static void injectStorage(CommunicationController instance, ConfigStore storage) {
        instance.storage = storage;
    }

    public static void injectPluginRegistry(CommunicationController instance, PluginRegistry pluginRegistry) {
        instance.pluginRegistry = pluginRegistry;
    }
}
