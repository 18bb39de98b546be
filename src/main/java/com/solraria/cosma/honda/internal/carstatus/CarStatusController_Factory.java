/*
 * Supplies CarStatusController through Dagger's Factory interface. It holds a Provider for each of
 * the two constructor arguments and resolves both when get is called.
 */
package com.solraria.cosma.honda.internal.carstatus;

import com.solraria.cosma.core.SmartAccess;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CarStatusController_Factory implements Factory<CarStatusController> {
  private final Provider<SmartAccess> smartAccessControllerProvider;

  private final Provider<CarStatusResponseParser> carStatusResponseParserProvider;

  public CarStatusController_Factory(Provider<SmartAccess> smartAccessControllerProvider,
      Provider<CarStatusResponseParser> carStatusResponseParserProvider) {
    this.smartAccessControllerProvider = smartAccessControllerProvider;
    this.carStatusResponseParserProvider = carStatusResponseParserProvider;
  }

  /**
   * Static shortcut that wraps the two providers in a new factory.
   */
  public static CarStatusController_Factory create(
      Provider<SmartAccess> smartAccessControllerProvider,
      Provider<CarStatusResponseParser> carStatusResponseParserProvider) {
    return new CarStatusController_Factory(smartAccessControllerProvider, carStatusResponseParserProvider);
  }

  /**
   * Argument order matches the controller's constructor: SmartAccess first, then the parser.
   */
  public static CarStatusController newInstance(SmartAccess smartAccessController,
      CarStatusResponseParser carStatusResponseParser) {
    return new CarStatusController(smartAccessController, carStatusResponseParser);
  }

  @Override
  public CarStatusController get() {
    // Each call pulls values from both providers and constructs a new controller. Whether the
    // dependencies are shared depends on what the providers return.
    return newInstance(smartAccessControllerProvider.get(), carStatusResponseParserProvider.get());
  }
}
