package com.solraria.cosma.nfc.internal.injection;

import android.content.Context;

/**
 * Creates the injector. The default implementation wraps the given context in a new NfcModule.
 */
interface ComponentFactory {

    /**
     * Returns new dependency injection component.
     *
     * @param pApplicationContext context
     * @return plugin component of type {@link PluginInjector}
     */
    PluginInjector createComponent(Context pApplicationContext);
}
