/*
 * Static helper that builds a VirtualKeyUseCase from its dependencies, with no caching. The
 * verifier arrives as Object and is cast, so any other type throws ClassCastException here, while
 * null passes the cast.
 */
package com.solraria.cosma.core.internal.virtualkey;

import com.solraria.cosma.core.error.ErrorHandler;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCache;
import com.solraria.cosma.core.internal.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.internal.Factory;

public final class VirtualKeyUseCaseFactory {
  public static VirtualKeyUseCase newInstance(TaskExecutor executor, Clearable clearer,
      VirtualKeyMapper mapper, VirtualKeyRepository source, EcuMessageRepository ecuMessageRepository,
      ErrorHandler resultCallback, Object verifier, VirtualKeyCache session) {
    return new VirtualKeyUseCase(executor, clearer, mapper, source, ecuMessageRepository, resultCallback,
        (VirtualKeyVerifier) verifier, session);
  }

}
