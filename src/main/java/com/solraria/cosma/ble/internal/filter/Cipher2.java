package com.solraria.cosma.ble.internal.filter;

import com.solraria.cosma.ble.internal.util.ByteUtils;

import l.d.a.d_2;
import l.d.a.g.a_2;

public final class Cipher2 {

    private final d_2 cipher;

    Cipher2() {
        cipher = new l.d.a.h.a_2(new a_2());
    }

    /**
     * Always returns a 16-byte array, whatever the payload length. The key is applied before any
     * data is fed in.
     */
    final byte[] encrypt(byte[] vehicleDeviceFilterKey, byte[] payload) {
        l.d.a.k.a_2 key = new l.d.a.k.a_2(vehicleDeviceFilterKey);
        byte[] result = new byte[16];

        cipher.a(key);

        // The KEY bytes go after the payload, so the input is payload length plus 16. For example,
        // 16 payload bytes give 32 bytes of input.
        byte[] concatenatedArrays = ByteUtils.concat(payload, KEY);
        cipher.a(concatenatedArrays, 0, concatenatedArrays.length);
        cipher.a(result, 0);
        return result;
    }

    // Secret bytes appended to the payload before the MAC is computed.
    private static final byte[] KEY = new byte[16];
}
