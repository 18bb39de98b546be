/*
 * Member injector for NfcPlugin: injectMembers calls get once on each of the three providers and
 * writes the results straight into the plugin's package-private fields. Whether those objects are
 * shared or new depends on the provider bindings. The static inject methods each set one field on
 * their own, and none of them reads another field, so their order does not matter.
 */
package com.solraria.cosma.nfc;

import android.nfc.NfcManager;

import com.solraria.cosma.nfc.internal.authentication.NfcAuthenticator;
import com.solraria.cosma.nfc.internal.plugin.NfcCommunication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NfcPluginInjector implements MembersInjector<NfcPlugin> {
    private final Provider<NfcManager> nfcManagerProvider;
    private final Provider<NfcCommunication> communicationProvider;
    private final Provider<NfcAuthenticator> authenticationProvider;

    public NfcPluginInjector(Provider<NfcManager> nfcManagerProvider, Provider<NfcCommunication> communicationProvider,
                             Provider<NfcAuthenticator> authenticationProvider) {
        this.nfcManagerProvider = nfcManagerProvider;
        this.communicationProvider = communicationProvider;
        this.authenticationProvider = authenticationProvider;
    }

    @Override
    public void injectMembers(NfcPlugin instance) {
        injectNfcManager(instance, nfcManagerProvider.get());
        injectCommunication(instance, communicationProvider.get());
        injectAuthentication(instance, authenticationProvider.get());
    }

    public static void injectNfcManager(NfcPlugin instance, NfcManager nfcManager) {
        instance.nfcManager = nfcManager;
    }

    public static void injectCommunication(NfcPlugin instance, NfcCommunication communication) {
        instance.communication = communication;
    }

    public static void injectAuthentication(NfcPlugin instance, NfcAuthenticator authentication) {
        instance.authentication = authentication;
    }

}
