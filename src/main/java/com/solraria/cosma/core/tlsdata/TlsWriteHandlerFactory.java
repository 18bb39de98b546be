/*
 * Provider for TlsWriteHandler: it holds five Providers and, on each get, calls get on every one
 * and constructs a new handler, so no handler is cached here. create is the only way to obtain a
 * factory, since the constructor is private.
 */
package com.solraria.cosma.core.tlsdata;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.util.FrameValidator;
import com.solraria.kaas.core.security.SecurityController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TlsWriteHandlerFactory implements Factory {
  private final Provider<SecurityController> securityProvider;
  private final Provider<FrameValidator> utilsProvider;
  private final Provider<TaskExecutor> sessionProvider;
  private final Provider<Clearable> keyProvider;
  private final Provider<CommunicationController> communicationProvider;

  private TlsWriteHandlerFactory(
      Provider<TaskExecutor> sessionProvider,
      Provider<Clearable> keyProvider,
      Provider<CommunicationController> communicationProvider,
      Provider<SecurityController> securityProvider,
      Provider<FrameValidator> utilsProvider) {
    this.sessionProvider = sessionProvider;
    this.keyProvider = keyProvider;
    this.communicationProvider = communicationProvider;
    this.securityProvider = securityProvider;
    this.utilsProvider = utilsProvider;
  }

  public static TlsWriteHandlerFactory create(Provider<TaskExecutor> sessionProvider,
      Provider<Clearable> keyProvider,
      Provider<CommunicationController> communicationProvider,
      Provider<SecurityController> securityProvider,
      Provider<FrameValidator> utilsProvider) {
    return new TlsWriteHandlerFactory(sessionProvider, keyProvider, communicationProvider,
        securityProvider, utilsProvider);
  }

  @Override
  public final Object get() {
    // Argument order must match TlsWriteHandler's constructor: executor, clearable, communication
    // controller, security controller, validator; sessionProvider and keyProvider supply the
    // executor and the clearable.
    return new TlsWriteHandler(sessionProvider.get(), keyProvider.get(),
        communicationProvider.get(), securityProvider.get(), utilsProvider.get());
  }
}
