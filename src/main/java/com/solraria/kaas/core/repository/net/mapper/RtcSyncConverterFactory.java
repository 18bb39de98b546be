/*
 * Dagger factory that builds a new RtcSyncConverter on each get() from one EcuMessageMapper and
 * one EcuMessageEntityDataMapper. Unlike the mapper factories, it is not a singleton: each
 * create() call returns a new factory bound to the providers it is given.
 */
package com.solraria.kaas.core.repository.net.mapper;

import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;

import javax.inject.Provider;

public final class RtcSyncConverterFactory implements dagger.internal.Factory {

    private final Provider<EcuMessageMapper> ecuMessageMapperProvider;

    private final Provider<EcuMessageEntityDataMapper> ecuMessageEntityMapperProvider;

    private RtcSyncConverterFactory(Provider<EcuMessageMapper> ecuMessageMapperProvider, Provider<EcuMessageEntityDataMapper> ecuMessageEntityMapperProvider) {
        this.ecuMessageMapperProvider = ecuMessageMapperProvider;
        this.ecuMessageEntityMapperProvider = ecuMessageEntityMapperProvider;
    }

    public static RtcSyncConverterFactory create(Provider<EcuMessageMapper> ecuMessageMapperProvider, Provider<EcuMessageEntityDataMapper> ecuMessageEntityMapperProvider) {
        return new RtcSyncConverterFactory(ecuMessageMapperProvider, ecuMessageEntityMapperProvider);
    }

    @Override
    public final Object get() {
        // Both providers are asked on every call, so whether converters share mapper instances
        // depends on how those providers are scoped.
        EcuMessageMapper ecuMessageMapper = ecuMessageMapperProvider.get();
        EcuMessageEntityDataMapper ecuMessageEntityDataMapper = ecuMessageEntityMapperProvider.get();
        RtcSyncConverter rtcSyncConverter = new RtcSyncConverter(ecuMessageMapper, ecuMessageEntityDataMapper);
        return rtcSyncConverter;
    }
}
