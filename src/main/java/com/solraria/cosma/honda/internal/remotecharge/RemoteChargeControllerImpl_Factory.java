/*
 * Dagger Factory that builds RemoteChargeControllerImpl. It stores a Provider for each dependency
 * and reads them only when get() is called, so each call asks the providers again and constructs a
 * new controller. Whether those providers return shared or fresh objects is decided outside this
 * class.
 */
package com.solraria.cosma.honda.internal.remotecharge;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.internal.busy.BusyNotificationController;

import javax.inject.Provider;

public final class RemoteChargeControllerImpl_Factory implements dagger.internal.Factory<RemoteChargeControllerImpl> {
    private final Provider<BusyNotificationController> busyNotificationControllerProvider;
    private final Provider<SmartAccess> smartAccessSdkProvider;

    /**
     * Takes the SmartAccess provider first and the BusyNotificationController provider second, the
     * same order the controller's constructor expects.
     */
    public RemoteChargeControllerImpl_Factory(Provider<SmartAccess> smartAccessSdkProvider, Provider<BusyNotificationController> busyNotificationControllerProvider) {
        this.smartAccessSdkProvider = smartAccessSdkProvider;
        this.busyNotificationControllerProvider = busyNotificationControllerProvider;
    }

    public static RemoteChargeControllerImpl_Factory create(Provider<SmartAccess> smartAccessSdkProvider, Provider<BusyNotificationController> busyNotificationControllerProvider) {
        return new RemoteChargeControllerImpl_Factory(smartAccessSdkProvider, busyNotificationControllerProvider);
    }

    /**
     * Builds a controller directly from given instances, bypassing the providers; get() delegates
     * here.
     */
    public static RemoteChargeControllerImpl newInstance(SmartAccess smartAccessSdk, BusyNotificationController busyNotificationController) {
        return new RemoteChargeControllerImpl(smartAccessSdk, busyNotificationController);
    }

    @Override
    public RemoteChargeControllerImpl get() {
        return newInstance(this.smartAccessSdkProvider.get(), this.busyNotificationControllerProvider.get());
    }
}
