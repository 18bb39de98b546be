/*
 * Start-up failure reasons for the NFC plugin; isSuccessful returns false for both, so neither
 * counts as success.
 */
package com.solraria.cosma.nfc;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.CommunicationController;

@Keep
public enum NfcStartResult implements CommunicationController.StartResult {
    ERROR_NFC_NOT_AVAILABLE,
    ERROR_NFC_DISABLED;

    @Override
    public final boolean isSuccessful() {
        return false;
    }
}
