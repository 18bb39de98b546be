/*
 * Holds the context passed in at construction and hands it out, and separately looks up the NFC
 * manager as a system service from whichever context the caller supplies.
 */
package com.solraria.cosma.nfc.internal.injection;

import android.content.Context;
import android.nfc.NfcManager;

public class NfcModule {
    private final Context context;

    public NfcModule(final Context pContext) {
        super();
        context = pContext;
    }

    Context getContext() {
        return context;
    }

    NfcManager provideNfcManager(final Context pContext) {
        return (NfcManager) pContext.getSystemService(Context.NFC_SERVICE);
    }

}
