/*
 * Maps a reader location byte to a constant; fromNativeState scans values in order and returns
 * NFC_INVALID for any unmatched byte, so 0x05 gives NFC_INVALID.
 */
package com.solraria.cosma.nfc.internal;

import androidx.annotation.Keep;

@Keep
public enum NfcReaderLocation {
    NFC_INVALID((byte) 0x00),
    NFC_EXTERNAL((byte) 0x01),
    NFC_INTERNAL((byte) 0x02);

    private final byte nativeState;

    NfcReaderLocation(byte nativeState) {
        this.nativeState = nativeState;
    }

    public static NfcReaderLocation fromNativeState(byte nativeState) {
        for (NfcReaderLocation value : values()) {
            if (value.nativeState == nativeState) {
                return value;
            }
        }

        return NFC_INVALID;
    }
}
