package com.solraria.cosma.nfc.internal.injection;

import com.solraria.cosma.nfc.NfcPlugin;

/**
 * Plugin dependency injector.
 */
public interface PluginInjector {

    /**
     * Performs member injection of {@link NfcPlugin}.
     */
    void inject(NfcPlugin pTarget);

}
