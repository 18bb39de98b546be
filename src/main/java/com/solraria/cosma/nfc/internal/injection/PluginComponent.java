/*
 * Injects an NfcPlugin with its authenticator, communication object and NFC manager. The Builder
 * must be given a module before build() is called, and build() then wires a component. That
 * component's memoized providers share one communication instance and one context across all
 * injections.
 */
package com.solraria.cosma.nfc.internal.injection;

import android.content.Context;

import com.solraria.cosma.nfc.NfcPlugin;
import com.solraria.cosma.nfc.NfcPluginInjector;
import com.solraria.cosma.nfc.internal.authentication.NfcAuthenticator;
import com.solraria.cosma.nfc.internal.plugin.NfcCommunication;
import com.solraria.cosma.nfc.internal.plugin.NfcPluginProvider;

import javax.inject.Provider;

public final class PluginComponent implements PluginInjector {

    private final NfcModule module;

    private Provider<NfcCommunication> pluginProvider;

    private Provider<Context> contextProvider;

    private PluginComponent(final NfcModule pNfcModule) {
        module = pNfcModule;
        // DoubleCheck caches the first value it gets, so the authenticator and the plugin receive
        // the same communication object on every inject call.
        pluginProvider = dagger.internal.DoubleCheck.provider(NfcPluginProvider.getInstance());
        contextProvider = dagger.internal.DoubleCheck.provider(ContextProvider.create(pNfcModule));

    }

    public static final class Builder {
        private NfcModule module;

        Builder() {
        }

        public Builder module(final NfcModule pNfcModule) {
            module = dagger.internal.Preconditions.checkNotNull(pNfcModule);
            return this;
        }

        public PluginInjector build() {
            // Throws if module() was never called, because the component needs the module for both
            // the context and the NFC manager lookup.
            dagger.internal.Preconditions.checkBuilderRequirement(module, NfcModule.class);
            return new PluginComponent(module);
        }
    }

    @Override
    public void inject(NfcPlugin pTarget) {
        NfcPluginInjector.injectAuthentication(pTarget, new NfcAuthenticator(pluginProvider.get()));
        NfcPluginInjector.injectCommunication(pTarget, pluginProvider.get());
        // The NFC manager itself is not cached, so each injection asks the system service again.
        NfcPluginInjector.injectNfcManager(pTarget, NfcManagerProvider.provideNfcManager(module, contextProvider.get()));
    }
}
