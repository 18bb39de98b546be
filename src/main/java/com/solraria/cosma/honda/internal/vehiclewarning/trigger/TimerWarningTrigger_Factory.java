/*
 * Dagger factory that builds TimerWarningTrigger instances from a VehicleStatusObserver provider
 * and a preferences provider.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.internal.storage.ElsaRiaPreferences;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleStatusObserver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimerWarningTrigger_Factory implements Factory<TimerWarningTrigger> {

    private final Provider<VehicleStatusObserver> warningObserverProvider;
    private final Provider<ElsaRiaPreferences> preferencesProvider;

    public TimerWarningTrigger_Factory(Provider<VehicleStatusObserver> warningObserverProvider,
                                       Provider<ElsaRiaPreferences> preferencesProvider) {
        this.warningObserverProvider = warningObserverProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static TimerWarningTrigger_Factory create(Provider<VehicleStatusObserver> warningObserverProvider,
                                                     Provider<ElsaRiaPreferences> preferencesProvider) {
        return new TimerWarningTrigger_Factory(warningObserverProvider, preferencesProvider);
    }

    /**
     * Builds a trigger directly from dependencies already in hand; the argument order matches the
     * constructor, with the observer first.
     */
    public static TimerWarningTrigger newInstance(VehicleStatusObserver warningObserver,
                                                  ElsaRiaPreferences preferences) {
        return new TimerWarningTrigger(warningObserver, preferences);
    }

    @Override
    public TimerWarningTrigger get() {
        // Each call pulls both dependencies and returns a new trigger with its own processor,
        // worker threads and started flag. Nothing is cached, so two calls give triggers that do
        // not share timers.
        return newInstance(warningObserverProvider.get(), preferencesProvider.get());
    }

}
