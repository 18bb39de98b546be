/*
 * Contract for APDU handlers: matches tests a command, and handle returns its response.
 */
package com.solraria.cosma.nfc.internal.apdu;

import com.solraria.cosma.nfc.internal.NfcServiceConnector;

public interface ApduHandler {
    boolean matches(byte[] data);

    byte[] handle(NfcServiceConnector connector, byte[] data);
}
