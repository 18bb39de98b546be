/*
 * Dagger factory for ACControllerImpl. Each get call fetches a SmartAccess and a
 * BusyNotificationController from their providers and constructs a new controller; newInstance
 * does the same from plain values.
 */
package com.solraria.cosma.honda.internal.aircondition;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.internal.busy.BusyNotificationController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ACControllerImpl_Factory implements Factory<ACControllerImpl> {
    private final Provider<BusyNotificationController> busyNotificationControllerProvider;
    private final Provider<SmartAccess> smartAccessSDKProvider;

    public ACControllerImpl_Factory(Provider<SmartAccess> smartAccessSDKProvider, Provider<BusyNotificationController> busyNotificationControllerProvider) {
        this.smartAccessSDKProvider = smartAccessSDKProvider;
        this.busyNotificationControllerProvider = busyNotificationControllerProvider;
    }

    public static ACControllerImpl_Factory create(Provider<SmartAccess> smartAccessSDKProvider, Provider<BusyNotificationController> busyNotificationControllerProvider) {
        return new ACControllerImpl_Factory(smartAccessSDKProvider, busyNotificationControllerProvider);
    }

    /**
     * Lets code outside this package build the controller, since ACControllerImpl's constructor is
     * package-private and reachable only from this package.
     */
    public static ACControllerImpl newInstance(SmartAccess smartAccess, BusyNotificationController busyNotificationController) {
        return new ACControllerImpl(smartAccess, busyNotificationController);
    }

    @Override // javax.inject.Provider
    public ACControllerImpl get() {
        return newInstance(this.smartAccessSDKProvider.get(), this.busyNotificationControllerProvider.get());
    }
}
