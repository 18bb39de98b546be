/*
 * Dagger factory that builds a new ErrorHandler on each get call. Each handler receives the
 * CommunicationController the provider returns at that moment, so handlers share a controller only
 * if the provider returns the same one.
 */
package com.solraria.cosma.core.error;

import com.solraria.cosma.communication.CommunicationController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ErrorHandlerFactory implements Factory {
  private final Provider<CommunicationController> communicationProvider;

  private ErrorHandlerFactory(Provider<CommunicationController> communicationProvider) {
    this.communicationProvider = communicationProvider;
  }

  @Override
  public final Object get() {
    return new ErrorHandler(this.communicationProvider.get());
  }

  public static ErrorHandlerFactory create(Provider<CommunicationController> communicationProvider) {
    return new ErrorHandlerFactory(communicationProvider);
  }
}
