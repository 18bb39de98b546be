/*
 * Computes a 16-byte AES-CMAC over the payload combined with the fixed KEY bytes, keyed on each
 * call with the caller's device filter key.
 */
package com.solraria.cosma.ble.internal.filter;

import com.solraria.cosma.ble.core.util.ByteUtils;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;

public final class Cipher {

    private final Mac cipher;

    Cipher() {
        cipher = new org.bouncycastle.crypto.macs.CMac(new AESEngine());
    }

    final byte[] encrypt(byte[] vehicleDeviceFilterKey, byte[] payload) {
        org.bouncycastle.crypto.params.KeyParameter key = new org.bouncycastle.crypto.params.KeyParameter(vehicleDeviceFilterKey);
        byte[] result = new byte[16];

        // The single Mac is re-keyed and reset here on each call, so calls on one Cipher must not
        // overlap, and the key must be a valid AES length of 16, 24 or 32 bytes or init throws.
        cipher.init(key);

        byte[] concatenatedArrays = ByteUtils.concat(payload, KEY);
        cipher.update(concatenatedArrays, 0, concatenatedArrays.length);
        cipher.doFinal(result, 0);
        return result;
    }

    // Secret bytes appended to the payload before the MAC is computed.
    private static final byte[] KEY = new byte[16];
}
