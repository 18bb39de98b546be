/*
 * Reports a warning byte from the frame to the connector and always acknowledges with status
 * 0x9000.
 */
package com.solraria.cosma.nfc.internal.apdu;

import com.solraria.cosma.nfc.internal.NfcServiceConnector;
import com.solraria.cosma.nfc.internal.util.HexUtils;

public final class WarningResponseHandler implements ApduHandler {

    private static final byte[] okStatus = new byte[]{(byte) 0x90, (byte) 0x00};

    @Override
    public final boolean matches(byte[] apdu) {
        return (apdu.length >= 2) && (apdu[0] == (byte) 0x81 && apdu[1] == 0x04);
    }

    @Override
    public final byte[] handle(NfcServiceConnector connector, byte[] apdu) {
        // Needs at least six bytes and a non-zero byte 4; otherwise nothing is reported, but
        // 0x9000 is still returned.
        if (apdu != null && apdu.length > 5 && HexUtils.toUnsigned(apdu[4]) > 0) {

            final byte warning = apdu[5];
            connector.warningApduReceived(warning);
        }

        return okStatus;
    }
}
