/*
 * Supplies WarningController instances for dependency injection by holding one Provider per
 * constructor dependency. Each get() call pulls a value from all four providers and hands them to
 * newInstance, which calls the WarningController constructor. create is a static equivalent of the
 * constructor, and newInstance can be used directly when the dependencies are already available.
 * The factory keeps no state beyond the four provider references.
 */
package com.solraria.cosma.honda.internal.vehiclewarning;

import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ConnectionWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.ResetAndLockingWarningTrigger;
import com.solraria.cosma.honda.internal.vehiclewarning.trigger.TimerWarningTrigger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WarningController_Factory implements Factory<WarningController> {
  private final Provider<ResetAndLockingWarningTrigger> resetAndLockingWarningTriggerProvider;

  private final Provider<TimerWarningTrigger> timerWarningTriggerProvider;

  private final Provider<ConnectionWarningTrigger> connectionWarningTriggerProvider;

  private final Provider<VehicleStatusObserver> observerProvider;

  public WarningController_Factory(
      Provider<ResetAndLockingWarningTrigger> resetAndLockingWarningTriggerProvider,
      Provider<TimerWarningTrigger> timerWarningTriggerProvider,
      Provider<ConnectionWarningTrigger> connectionWarningTriggerProvider,
      Provider<VehicleStatusObserver> observerProvider) {
    this.resetAndLockingWarningTriggerProvider = resetAndLockingWarningTriggerProvider;
    this.timerWarningTriggerProvider = timerWarningTriggerProvider;
    this.connectionWarningTriggerProvider = connectionWarningTriggerProvider;
    this.observerProvider = observerProvider;
  }

  @Override
  public WarningController get() {
    // Arguments are fetched in constructor order: reset-and-locking trigger, timer trigger,
    // connection trigger, then observer. Whether each get() returns a shared or a new object
    // depends on how the provider is scoped.
    return newInstance(resetAndLockingWarningTriggerProvider.get(), timerWarningTriggerProvider.get(), connectionWarningTriggerProvider.get(), observerProvider.get());
  }

  public static WarningController_Factory create(
      Provider<ResetAndLockingWarningTrigger> resetAndLockingWarningTriggerProvider,
      Provider<TimerWarningTrigger> timerWarningTriggerProvider,
      Provider<ConnectionWarningTrigger> connectionWarningTriggerProvider,
      Provider<VehicleStatusObserver> observerProvider) {
    return new WarningController_Factory(resetAndLockingWarningTriggerProvider, timerWarningTriggerProvider, connectionWarningTriggerProvider, observerProvider);
  }

  /**
   * Skips the providers entirely, so callers supply already-built triggers and observer in the
   * same order the constructor expects.
   */
  public static WarningController newInstance(
      ResetAndLockingWarningTrigger resetAndLockingWarningTrigger,
      TimerWarningTrigger timerWarningTrigger, ConnectionWarningTrigger connectionWarningTrigger,
      VehicleStatusObserver observer) {
    return new WarningController(resetAndLockingWarningTrigger, timerWarningTrigger, connectionWarningTrigger, observer);
  }
}
