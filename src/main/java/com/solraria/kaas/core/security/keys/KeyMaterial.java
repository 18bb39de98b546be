/*
 * Holds an IV byte array and a key byte array; both getters return the same array references given
 * to the constructor.
 */
package com.solraria.kaas.core.security.keys;

public final class KeyMaterial {

    private final byte[] iv;

    private final byte[] key;

    public KeyMaterial(byte[] iv, byte[] key) {
        this.iv = iv;
        this.key = key;
    }

    public final byte[] getIv() {
        return this.iv;
    }

    public final byte[] getKey() {
        return this.key;
    }
}
