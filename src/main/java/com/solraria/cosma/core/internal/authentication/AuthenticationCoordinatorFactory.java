/*
 * Builds a VirtualKeySynchronizer on demand from four injected providers, in the shape of a Dagger
 * Factory. Callers get an instance through create, which only stores the providers. Each call to
 * get then pulls a value from every provider in a fixed order and passes them to the synchronizer
 * constructor: message repository, command repository, mapper, then key repository. Nothing is
 * cached here, so whether instances are shared depends on the providers' own scopes.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.core.internal.mapper.EcuCommandAcknowledgeDataMapper;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticationCoordinatorFactory implements Factory {

    /**
     * The providers are held rather than their values, so nothing is resolved until get is called.
     */
    private final Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
    private final Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
    private final Provider<EcuCommandAcknowledgeDataMapper> acknowledgeDataMapperProvider;
    private final Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

    /**
     * Private, so instances are made only through create.
     */
    private AuthenticationCoordinatorFactory(Provider<EcuMessageRepository> ecuMessageRepositoryProvider,
                                             Provider<EcuCommandRepository> ecuCommandRepositoryProvider,
                                             Provider<EcuCommandAcknowledgeDataMapper> acknowledgeDataMapperProvider,
                                             Provider<VirtualKeyRepository> virtualKeyRepositoryProvider) {
        this.ecuMessageRepositoryProvider = ecuMessageRepositoryProvider;
        this.ecuCommandRepositoryProvider = ecuCommandRepositoryProvider;
        this.acknowledgeDataMapperProvider = acknowledgeDataMapperProvider;
        this.virtualKeyRepositoryProvider = virtualKeyRepositoryProvider;
    }

    public static AuthenticationCoordinatorFactory create(Provider<EcuMessageRepository> ecuMessageRepositoryProvider,
                                                          Provider<EcuCommandRepository> ecuCommandRepositoryProvider,
                                                          Provider<EcuCommandAcknowledgeDataMapper> acknowledgeDataMapperProvider,
                                                          Provider<VirtualKeyRepository> virtualKeyRepositoryProvider) {
        return new AuthenticationCoordinatorFactory(ecuMessageRepositoryProvider,
                ecuCommandRepositoryProvider,
                acknowledgeDataMapperProvider,
                virtualKeyRepositoryProvider);
    }

    /**
     * Returns Object because the raw Factory type is implemented, so callers must cast the result
     * to VirtualKeySynchronizer. Every call constructs a new synchronizer from whatever the
     * providers return at that moment.
     */
    @Override
    public final Object get() {
        EcuMessageRepository ecuMessageRepository = ecuMessageRepositoryProvider.get();
        EcuCommandRepository ecuCommandRepository = ecuCommandRepositoryProvider.get();
        EcuCommandAcknowledgeDataMapper mapper = acknowledgeDataMapperProvider.get();
        VirtualKeyRepository virtualKeyRepository = virtualKeyRepositoryProvider.get();
        return new VirtualKeySynchronizer(ecuMessageRepository,
                ecuCommandRepository,
                mapper,
                virtualKeyRepository);
    }
}
