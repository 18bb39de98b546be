/*
 * Offers a static helper that asks the module for the platform NFC manager and throws instead of
 * returning null when the module yields null.
 */
package com.solraria.cosma.nfc.internal.injection;

import android.content.Context;
import android.nfc.NfcManager;

public abstract class NfcManagerProvider implements dagger.internal.Factory<NfcManager> {
    public static NfcManager provideNfcManager(NfcModule instance, Context pContext) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideNfcManager(pContext), "Cannot return null from a non-@Nullable @Provides method");
    }
}
