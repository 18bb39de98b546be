/*
 * Implemented by the Application so NfcPlugin can publish its current connector for NfcService to
 * read; the connector is null while the plugin is stopped.
 */
package com.solraria.cosma.nfc;

import androidx.annotation.Keep;

import com.solraria.cosma.nfc.internal.NfcServiceConnector;

@Keep
public interface NfcApplication {
    NfcServiceConnector getNfcServiceConnector();

    void setNfcServiceConnector(NfcServiceConnector connector);
}
