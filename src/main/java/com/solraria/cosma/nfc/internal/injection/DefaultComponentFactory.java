/*
 * Builds a fresh PluginComponent around a new NfcModule that holds the given application context,
 * so each call yields an independent component.
 */
package com.solraria.cosma.nfc.internal.injection;

import android.content.Context;

final class DefaultComponentFactory implements ComponentFactory {

    @Override
    public PluginInjector createComponent(Context pApplicationContext) {
        return new PluginComponent.Builder()
                .module(new NfcModule(pApplicationContext))
                .build();
    }
}
