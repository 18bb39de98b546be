package com.solraria.cosma.nfc.internal.injection;

import android.content.Context;

import com.solraria.cosma.communication.CommunicationDefaults;

public final class NfcComponentHolder {

    private static PluginInjector component;
    private static ComponentFactory factory = new DefaultComponentFactory();

    /**
     * Returns null until initialize has run. Each later initialize replaces the component returned
     * here.
     */
    public static PluginInjector getComponent() {
        return component;
    }

    public static void initialize(Context pApplicationContext) {
        // the stored factory is used only when it is set and the communication flag is on
        ComponentFactory lFactory = (factory == null || !CommunicationDefaults.ENABLED) ? new DefaultComponentFactory() : factory;
        component = lFactory.createComponent(pApplicationContext);
    }


}
