/*
 * Static setters that place the acknowledge-data mapper and the command repository into an
 * EcuCommandUploadWorker's package-visible fields. doWork needs both set through session injection
 * before it builds and sends commands.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.core.internal.mapper.EcuCommandAcknowledgeDataMapper;
import com.solraria.kaas.core.repository.EcuCommandRepository;

import dagger.MembersInjector;

public final class EcuCommandUploadWorkerInjector {

    public static void injectAcknowledgeDataMapper(EcuCommandUploadWorker worker,
                                                   EcuCommandAcknowledgeDataMapper mapper) {
        worker.ecuCommandAcknowledgeDataMapper = mapper;
    }

    public static void injectCommandRepository(EcuCommandUploadWorker worker,
                                               EcuCommandRepository repository) {
        worker.ecuCommandRepository = repository;
    }
}
