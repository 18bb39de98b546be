/*
 * Builds BusyNotificationController instances through Dagger's Factory interface, taking the
 * SmartAccess from a Provider each time get is called.
 */
package com.solraria.cosma.honda.internal.busy;

import com.solraria.cosma.core.SmartAccess;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BusyNotificationController_Factory implements Factory<BusyNotificationController> {
  private final Provider<SmartAccess> smartAccessSdkProvider;

  public BusyNotificationController_Factory(Provider<SmartAccess> smartAccessSdkProvider) {
    this.smartAccessSdkProvider = smartAccessSdkProvider;
  }

  public static BusyNotificationController_Factory create(Provider<SmartAccess> smartAccessSdkProvider) {
    return new BusyNotificationController_Factory(smartAccessSdkProvider);
  }

  /**
   * Calls the constructor directly, so a controller can be made from a ready SmartAccess without
   * any Provider.
   */
  public static BusyNotificationController newInstance(SmartAccess smartAccessSdk) {
    return new BusyNotificationController(smartAccessSdk);
  }

  @Override
  public BusyNotificationController get() {
    // Asks the provider for a SmartAccess on every call and returns a new controller each time.
    return newInstance(smartAccessSdkProvider.get());
  }
}
