package com.solraria.cosma.communication.internal;

import com.solraria.cosma.communication.internal.store.ConfigStore;
import com.solraria.cosma.communication.plugin.PluginRegistry;

import f.b_2;

/**
 * Assigns package-private fields directly, so storage and pluginRegistry in
 * CommunicationController must not become private.
 */
public final class CommunicationControllerMembersInjector implements b_2<CommunicationController> {
    public static void injectStorage(CommunicationController instance, ConfigStore storage) {
        instance.storage = storage;
    }

    public static void injectPluginRegistry(CommunicationController instance, PluginRegistry pluginRegistry) {
        instance.pluginRegistry = pluginRegistry;
    }
}
