/*
 * Acknowledges one exact application SELECT command with status 0x9000 and does nothing else.
 */
package com.solraria.cosma.nfc.internal.apdu;

import com.solraria.cosma.nfc.internal.NfcServiceConnector;

import java.util.Arrays;

/**
 * This handler returns an <code>R-APDU</code> with <code>SW1SW2</code> value <code>0x9000</code> for the application <code>SELECT</code> command.
 */
public final class SelectAppHandler implements ApduHandler {
    /**
     * The whole command as it must arrive, from header to trailing byte; matches compares the
     * length and every byte, so any extra or missing byte fails.
     */
    private static final byte[] selectCommand = new byte[]{(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x0B, (byte) 0x48, (byte) 0x6F, (byte) 0x6E, (byte) 0x64, (byte) 0x61, (byte) 0x4E, (byte) 0x46, (byte) 0x43, (byte) 0x41, (byte) 0x70, (byte) 0x70, (byte) 0x00};
    private static final byte[] okStatus = new byte[]{(byte) 0x90, (byte) 0x00};

    @Override
    public final boolean matches(byte[] data) {
        return Arrays.equals(selectCommand, data);
    }

    @Override
    public final byte[] handle(NfcServiceConnector connector, byte[] data) {
        // Returns the shared array on every call without touching the connector.
        return okStatus;
    }
}
