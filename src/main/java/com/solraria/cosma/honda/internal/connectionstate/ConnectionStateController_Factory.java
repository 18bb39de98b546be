/*
 * Builds connection-state controllers for the dependency-injection framework from a SmartAccess
 * provider.
 */
package com.solraria.cosma.honda.internal.connectionstate;

import com.solraria.cosma.core.SmartAccess;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionStateController_Factory implements Factory<ConnectionStateController> {
  private final Provider<SmartAccess> smartAccessProvider;

  public ConnectionStateController_Factory(Provider<SmartAccess> smartAccessProvider) {
    this.smartAccessProvider = smartAccessProvider;
  }

  @Override
  public ConnectionStateController get() {
    // The provider is queried on every call, and every call yields a new controller. Each
    // controller memoizes its own event flowable, so separate instances do not share one stream.
    return newInstance(smartAccessProvider.get());
  }

  public static ConnectionStateController_Factory create(Provider<SmartAccess> smartAccessProvider) {
    return new ConnectionStateController_Factory(smartAccessProvider);
  }

  /**
   * Lets callers that already hold a SmartAccess skip the provider.
   */
  public static ConnectionStateController newInstance(SmartAccess smartAccess) {
    return new ConnectionStateController(smartAccess);
  }
}
