package com.solraria.cosma.core.internal.authentication.desfire;

import f.c.b_2;

/**
 * Only the factory is a singleton; every get() builds a new, empty VirtualKeyCache.
 */
public final class VirtualKeyCacheFactory implements b_2 {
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
