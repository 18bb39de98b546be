/*
 * Dagger factory singleton, lazily built through its holder class, that supplies
 * VirtualKeyEntityMapper instances.
 */
package com.solraria.kaas.core.repository.entity.mapper;

public final class VirtualKeyEntityFactory implements dagger.internal.Factory {

    static final class Holder {
        private static final VirtualKeyEntityFactory INSTANCE = new VirtualKeyEntityFactory();
    }

    public static VirtualKeyEntityFactory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Object get() {
        // Builds a new mapper on each call; the factory itself is the only shared instance.
        return new VirtualKeyEntityMapper();
    }
}
