/*
 * Dagger factory for StopServiceOperation that holds one provider per constructor argument and
 * builds a new operation on every get call. Each call asks every provider again, so whether
 * operations share their executor, controller or handlers depends on the providers.
 */
package com.solraria.cosma.core.service;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.authentication.TlsAuthenticator;
import com.solraria.cosma.core.session.SessionAuthenticator;
import com.solraria.cosma.core.tlsdata.TlsWriteHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StopServiceOperationFactory implements Factory {
  /**
   * Supplies the TaskExecutor, the first constructor argument. argsProvider below supplies the
   * Clearable, the second.
   */
  private final Provider<TaskExecutor> configProvider;

  private final Provider<Clearable> argsProvider;

  private final Provider<CommunicationController> communicationProvider;

  private final Provider<SessionAuthenticator> serviceControllerProvider;

  private final Provider<TlsWriteHandler> transportProvider;

  private final Provider<TlsAuthenticator> sessionProvider;

  private StopServiceOperationFactory(Provider<TaskExecutor> configProvider,
      Provider<Clearable> argsProvider, Provider<CommunicationController> communicationProvider,
      Provider<SessionAuthenticator> serviceControllerProvider, Provider<TlsWriteHandler> transportProvider,
      Provider<TlsAuthenticator> sessionProvider) {
    this.configProvider = configProvider;
    this.argsProvider = argsProvider;
    this.communicationProvider = communicationProvider;
    this.serviceControllerProvider = serviceControllerProvider;
    this.transportProvider = transportProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public final Object get() {
    // The providers must be read in the order of the StopServiceOperation constructor: executor,
    // Clearable, controller, SessionAuthenticator, TlsWriteHandler, then TlsAuthenticator.
    return new StopServiceOperation(this.configProvider.get(), this.argsProvider.get(), this.communicationProvider.get(),
        this.serviceControllerProvider.get(), this.transportProvider.get(), this.sessionProvider.get());
  }

  /**
   * Takes the providers in the same order as the private constructor, which only this method
   * calls.
   */
  public static StopServiceOperationFactory create(Provider<TaskExecutor> configProvider,
      Provider<Clearable> argsProvider, Provider<CommunicationController> communicationProvider,
      Provider<SessionAuthenticator> serviceControllerProvider, Provider<TlsWriteHandler> transportProvider,
      Provider<TlsAuthenticator> sessionProvider) {

    return new StopServiceOperationFactory(configProvider, argsProvider, communicationProvider, serviceControllerProvider, transportProvider, sessionProvider);
  }
}
