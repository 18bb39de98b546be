package com.elsaria.example;

import android.app.Application;

import com.solraria.cosma.nfc.NfcApplication;
import com.solraria.cosma.nfc.internal.NfcServiceConnector;

/** The app that hosts the modules: it holds the NFC service's connector, as NfcPlugin expects. */
public class ExampleApplication extends Application implements NfcApplication {

    private NfcServiceConnector nfcServiceConnector;

    @Override
    public NfcServiceConnector getNfcServiceConnector() {
        return nfcServiceConnector;
    }

    @Override
    public void setNfcServiceConnector(NfcServiceConnector connector) {
        this.nfcServiceConnector = connector;
    }
}
