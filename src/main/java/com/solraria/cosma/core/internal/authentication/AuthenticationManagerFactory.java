/*
 * Dagger factory that builds a TlsAuthenticator from four injected providers. Callers obtain it
 * only through create(), since the constructor is private. Each get() asks every provider for its
 * current value and passes the four results into a new authenticator, so no authenticator is
 * cached or shared between calls.
 */
package com.solraria.cosma.core.internal.authentication;

import android.content.Context;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.error.ErrorHandler;
import com.solraria.kaas.core.security.SecurityController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticationManagerFactory implements Factory {
  /**
   * Although named for configuration, this provider supplies the Android Context, which becomes
   * the authenticator's first argument.
   */
  private final Provider<Context> configProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  private final Provider<SecurityController> securityControllerProvider;

  private final Provider<CommunicationController> communicationControllerProvider;

  /**
   * Parameters are stored in the order TlsAuthenticator's constructor expects them (Context,
   * SecurityController, CommunicationController, ErrorHandler), not in field order.
   */
  private AuthenticationManagerFactory(Provider<Context> provider,
      Provider<SecurityController> provider2, Provider<CommunicationController> provider3,
      Provider<ErrorHandler> provider4) {
    configProvider = provider;
    securityControllerProvider = provider2;
    communicationControllerProvider = provider3;
    errorHandlerProvider = provider4;
  }

  public static AuthenticationManagerFactory create(Provider<Context> provider,
      Provider<SecurityController> provider2, Provider<CommunicationController> provider3,
      Provider<ErrorHandler> provider4) {
    return new AuthenticationManagerFactory(provider, provider2, provider3, provider4);
  }

  @Override
  public final Object get() {
    // Providers are resolved at call time in the constructor's argument order: Context,
    // SecurityController, CommunicationController, ErrorHandler.
    return new TlsAuthenticator(configProvider.get(), securityControllerProvider.get(),
        communicationControllerProvider.get(), errorHandlerProvider.get());
  }
}
