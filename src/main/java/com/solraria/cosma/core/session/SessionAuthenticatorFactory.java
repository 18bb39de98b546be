/*
 * Dagger factory that builds a new SessionAuthenticator on each get() call, pulling both
 * controllers from their providers each time. Because the constructor is private, instances come
 * only from create, which just stores the two providers. Nothing is resolved until get is called.
 */
package com.solraria.cosma.core.session;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.external.UserAuthenticationController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionAuthenticatorFactory implements Factory {
  private final Provider<CommunicationController> communicationProvider;
  private final Provider<UserAuthenticationController> authenticationProvider;

  private SessionAuthenticatorFactory(
      Provider<CommunicationController> communicationProvider,
      Provider<UserAuthenticationController> authenticationProvider) {
    this.communicationProvider = communicationProvider;
    this.authenticationProvider = authenticationProvider;
  }

  public static SessionAuthenticatorFactory create(
      Provider<CommunicationController> communicationProvider,
      Provider<UserAuthenticationController> authenticationProvider) {
    return new SessionAuthenticatorFactory(communicationProvider, authenticationProvider);
  }

  @Override
  public Object get() {
    // Providers are queried at get time, so a provider that returns new objects gives each
    // SessionAuthenticator its own controllers.
    CommunicationController communicationController = communicationProvider.get();
    UserAuthenticationController authenticationController = authenticationProvider.get();
    return new SessionAuthenticator(communicationController, authenticationController);
  }
}
