/*
 * Dagger factory singleton, lazily built through its holder class, that supplies
 * VirtualKeyEntityDataMapper instances.
 */
package com.solraria.kaas.core.repository.entity.mapper;

public final class VirtualKeyMapperFactory implements dagger.internal.Factory {

    static final class Holder {
        private static final VirtualKeyMapperFactory INSTANCE = new VirtualKeyMapperFactory();
    }

    public static VirtualKeyMapperFactory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Object get() {
        // Builds a new mapper on each call; only the factory is shared.
        return new VirtualKeyEntityDataMapper();
    }
}
