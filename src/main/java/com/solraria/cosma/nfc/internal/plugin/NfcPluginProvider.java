package com.solraria.cosma.nfc.internal.plugin;

import dagger.internal.Factory;

/**
 * The holder class gives one lazily created provider, but get builds a new NfcCommunication on every
 * call.
 */
public final class NfcPluginProvider implements Factory {
    private static final class InstanceHolder {
        private static final NfcPluginProvider INSTANCE = new NfcPluginProvider();
    }

    public static NfcPluginProvider getInstance() {
        return NfcPluginProvider.InstanceHolder.INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object get() {
        return new NfcCommunication();
    }
}
