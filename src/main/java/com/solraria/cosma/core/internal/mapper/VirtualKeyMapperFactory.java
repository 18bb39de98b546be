/*
 * Lazily created singleton factory, held in a nested holder class, whose get returns a new
 * VirtualKeyMapper each time instead of caching one.
 */
package com.solraria.cosma.core.internal.mapper;

public final class VirtualKeyMapperFactory implements dagger.internal.Factory {
    public static VirtualKeyMapperFactory getInstance() {
        return VirtualKeyMapperHolder.instance;
    }

    @Override
    public final VirtualKeyMapper get() {
        return new VirtualKeyMapper();
    }

    static final class VirtualKeyMapperHolder {
        private static final VirtualKeyMapperFactory instance = new VirtualKeyMapperFactory();
    }
}
