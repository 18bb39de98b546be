package com.solraria.kaas.core.security;

import androidx.annotation.Keep;

/**
 * Class to be used by the security service implementor to provide the decrypted data
 * of the data stream exchanged through a secured channel.
 */
@Keep
public class UnencryptedData {
    private final byte[] data;

    public UnencryptedData(final byte[] data) {
        // Keeps the caller's array without copying. getData returns that same reference.
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

}
