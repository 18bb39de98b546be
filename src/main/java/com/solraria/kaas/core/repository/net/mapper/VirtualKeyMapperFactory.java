/*
 * Dagger factory for VirtualKeyMapper: create() always returns one shared factory, while each
 * get() builds a fresh mapper.
 */
package com.solraria.kaas.core.repository.net.mapper;

public final class VirtualKeyMapperFactory implements dagger.internal.Factory {

    public static VirtualKeyMapperFactory create() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        VirtualKeyMapper virtualKeyMapper = new VirtualKeyMapper();
        return virtualKeyMapper;
    }

    /**
     * The holder defers building the singleton until create() first reads INSTANCE.
     */
    static final class InstanceHolder {
        private static final VirtualKeyMapperFactory INSTANCE = new VirtualKeyMapperFactory();
    }
}
