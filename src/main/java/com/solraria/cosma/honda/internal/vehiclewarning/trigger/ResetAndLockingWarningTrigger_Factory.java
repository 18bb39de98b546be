/*
 * Dagger factory that builds ResetAndLockingWarningTrigger instances around a
 * VehicleStatusObserver taken from its provider.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResetAndLockingWarningTrigger_Factory implements Factory<ResetAndLockingWarningTrigger> {

    private final Provider<VehicleStatusObserver> warningObserverProvider;

    public ResetAndLockingWarningTrigger_Factory(Provider<VehicleStatusObserver> warningObserverProvider) {
        this.warningObserverProvider = warningObserverProvider;
    }

    public static ResetAndLockingWarningTrigger_Factory create(Provider<VehicleStatusObserver> warningObserverProvider) {
        return new ResetAndLockingWarningTrigger_Factory(warningObserverProvider);
    }

    /**
     * Builds a trigger directly from an observer already in hand, bypassing the provider.
     */
    public static ResetAndLockingWarningTrigger newInstance(VehicleStatusObserver warningObserver) {
        return new ResetAndLockingWarningTrigger(warningObserver);
    }

    @Override
    public ResetAndLockingWarningTrigger get() {
        // Each call pulls an observer from the provider and wraps it in a new trigger; instances
        // are not cached.
        return newInstance(warningObserverProvider.get());
    }

}
