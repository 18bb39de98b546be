/*
 * Dagger factory held as a singleton created on first getInstance call; each get builds a new
 * empty VirtualKeyCache, so callers share no cache state through it.
 */
package com.solraria.cosma.core.internal.authentication.desfire;

import dagger.internal.Factory;

public final class VirtualKeyCacheFactory implements Factory {
    static final class SingletonHolder {
        private static final VirtualKeyCacheFactory INSTANCE = new VirtualKeyCacheFactory();
    }

    public static VirtualKeyCacheFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        return new VirtualKeyCache();
    }
}
