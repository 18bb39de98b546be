package com.solraria.cosma.ble.internal.di;

import android.content.Context;

import com.solraria.cosma.communication.CommunicationDefaults;

/**
 * Holds the {@link Component} instance used within the BLE plugin.
 */
public final class BleComponents {

    /**
     * Stays null until init runs, so get() before init returns null.
     */
    private static Component instance;

    private static ComponentFactory factory = new DefaultComponentFactory();

    /**
     * Initialize the {@link Component} that is used for DI within the BLE plugin.
     *
     * @param context the {@link android.content.Context} the component is created with
     */
    public static void init(Context context) {
        ComponentFactory componentFactory = factory;
        // The default factory is used when factory is null or CommunicationDefaults.ENABLED is
        // false. A custom factory only applies while ENABLED is true.
        if (componentFactory == null || !CommunicationDefaults.ENABLED) {
            componentFactory = new DefaultComponentFactory();
        }

        // Each init builds a new Component and replaces the held one. Callers that kept the old
        // instance still use it.
        instance = componentFactory.create(context);
    }

    public static Component get() {
        return instance;
    }
}
