/*
 * Dagger factory singleton, created lazily through the holder class on the first getInstance call.
 */
package com.solraria.kaas.core.repository.entity.mapper;

public final class JsonConverterFactory implements dagger.internal.Factory {

    static final class Holder {
        private static final JsonConverterFactory INSTANCE = new JsonConverterFactory();
    }

    public static JsonConverterFactory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Object get() {
        // Each call returns a new EcuMessageEntityDataMapper; only the factory is shared.
        return new EcuMessageEntityDataMapper();
    }
}
