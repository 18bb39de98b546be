package com.solraria.cosma.ble.internal.filter;

import dagger.internal.Factory;

/**
 * Each call builds a new Cipher, so no cipher state is shared between users.
 */
public final class CipherFactory implements Factory<Cipher> {
    @Override
    public final Cipher get() {
        return create();
    }

    public static Cipher create() {
        return new Cipher();
    }
}
