/*
 * Dagger factory that builds ConnectionWarningTrigger instances from a provider of the connection
 * state controller.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.internal.connectionstate.ConnectionStateController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionWarningTrigger_Factory implements Factory<ConnectionWarningTrigger> {
    private final Provider<ConnectionStateController> connectionStateControllerProvider;

    public ConnectionWarningTrigger_Factory(Provider<ConnectionStateController> connectionStateControllerProvider) {
        this.connectionStateControllerProvider = connectionStateControllerProvider;
    }

    public static ConnectionWarningTrigger_Factory create(Provider<ConnectionStateController> connectionStateControllerProvider) {
        return new ConnectionWarningTrigger_Factory(connectionStateControllerProvider);
    }

    /**
     * Static entry point that skips the provider, for callers that already hold a controller; it
     * can reach the package-private constructor because it lives in the same package.
     */
    public static ConnectionWarningTrigger newInstance(ConnectionStateController connectionStateController) {
        return new ConnectionWarningTrigger(connectionStateController);
    }

    @Override
    public ConnectionWarningTrigger get() {
        // Asks the provider for a controller on each call and returns a new trigger, so nothing is
        // cached here.
        return newInstance(connectionStateControllerProvider.get());
    }
}
