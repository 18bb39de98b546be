/*
 * Dagger factory for EcuMessageMapper: create() always returns one shared factory, while each
 * get() builds a fresh mapper.
 */
package com.solraria.kaas.core.repository.net.mapper;

public final class EcuMessageMapperFactory implements dagger.internal.Factory {

    public static EcuMessageMapperFactory create() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        EcuMessageMapper ecuMessageMapper = new EcuMessageMapper();
        return ecuMessageMapper;
    }

    /**
     * The holder class creates the singleton only when create() first reads INSTANCE.
     */
    static final class InstanceHolder {
        private static final EcuMessageMapperFactory INSTANCE = new EcuMessageMapperFactory();
    }
}
