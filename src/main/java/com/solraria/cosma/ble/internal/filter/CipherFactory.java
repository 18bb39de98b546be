package com.solraria.cosma.ble.internal.filter;

import dagger.internal.Factory;

/**
 * Each call builds a new Cipher2, so no cipher state is shared between users.
 */
public final class CipherFactory implements Factory<Cipher2> {
    @Override
    public final Cipher2 get() {
        return create();
    }

    public static Cipher2 create() {
        return new Cipher2();
    }
}
