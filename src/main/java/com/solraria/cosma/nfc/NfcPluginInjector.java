package com.solraria.cosma.nfc;

import android.nfc.NfcManager;

import com.solraria.cosma.nfc.internal.authentication.NfcAuthenticator;
import com.solraria.cosma.nfc.internal.plugin.NfcCommunication;

import f.b_2;

/**
 * Static setters for NfcPlugin's package-private fields. Values are stored as given, with no null
 * check.
 */
public final class NfcPluginInjector implements b_2<NfcPlugin> {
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
