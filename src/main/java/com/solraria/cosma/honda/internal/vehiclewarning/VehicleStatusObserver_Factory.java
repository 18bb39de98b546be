/*
 * Dagger factory for VehicleStatusObserver. get asks the CarStatusController provider first and
 * the VehicleWarningBuilder provider second, then passes both to newInstance. Nothing is cached,
 * so each get call yields a separate observer with its own processor, scheduler and subscriptions.
 */
package com.solraria.cosma.honda.internal.vehiclewarning;

import com.solraria.cosma.honda.internal.carstatus.CarStatusController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VehicleStatusObserver_Factory implements Factory<VehicleStatusObserver> {
  private final Provider<CarStatusController> carStatusControllerProvider;

  private final Provider<VehicleWarningBuilder> warningBuilderProvider;

  public VehicleStatusObserver_Factory(
      Provider<CarStatusController> carStatusControllerProvider,
      Provider<VehicleWarningBuilder> warningBuilderProvider) {
    this.carStatusControllerProvider = carStatusControllerProvider;
    this.warningBuilderProvider = warningBuilderProvider;
  }

  public static VehicleStatusObserver_Factory create(
      Provider<CarStatusController> carStatusControllerProvider,
      Provider<VehicleWarningBuilder> warningBuilderProvider) {
    return new VehicleStatusObserver_Factory(carStatusControllerProvider, warningBuilderProvider);
  }

  /**
   * Has to sit in this package because the VehicleStatusObserver constructor is package-private.
   */
  public static VehicleStatusObserver newInstance(CarStatusController carStatusController,
      VehicleWarningBuilder warningBuilder) {
    return new VehicleStatusObserver(carStatusController, warningBuilder);
  }

  @Override
  public VehicleStatusObserver get() {
    return newInstance(carStatusControllerProvider.get(), warningBuilderProvider.get());
  }
}
