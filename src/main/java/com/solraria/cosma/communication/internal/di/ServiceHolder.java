/*
 * Keeps one process-wide holder between init and release; get fails with IllegalStateException
 * outside that window, and inject hands a controller the holder's single ConfigStore and the
 * PluginRegistry singleton.
 */
package com.solraria.cosma.communication.internal.di;

import android.content.Context;

import com.solraria.cosma.communication.config.CommunicationConfig;
import com.solraria.cosma.communication.internal.CommunicationController;
import com.solraria.cosma.communication.internal.CommunicationControllerMembersInjector;
import com.solraria.cosma.communication.internal.store.ConfigStore;
import com.solraria.cosma.communication.plugin.PluginRegistry;

/**
 * Holds what the running service is injected with, from init (onStartCommand) to release
 * (onDestroy).
 */
public final class ServiceHolder {

    private static ServiceHolder instance;

    private final ConfigStore configStore = new ConfigStore();

    private ServiceHolder() {
    }

    public static synchronized void init(Context context, CommunicationConfig config) {
        // A repeated init keeps the existing holder and its ConfigStore.
        if (instance == null) {
            instance = new ServiceHolder();
        }
    }

    public static synchronized ServiceHolder get() {
        if (instance == null) {
            throw new IllegalStateException("ServiceHolder.init has not been called.");
        }
        return instance;
    }

    public static synchronized void release() {
        // The next init creates a new holder with a fresh ConfigStore.
        instance = null;
    }

    public void inject(CommunicationController controller) {
        // Every controller injected from this holder gets the same ConfigStore instance.
        new CommunicationControllerMembersInjector(() -> configStore, PluginRegistry::getInstance)
                .injectMembers(controller);
    }
}
