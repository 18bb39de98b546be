/*
 * Turns connection state changes into vehicle warning triggers: only DEVICE_DISCONNECTED events
 * pass, and each one becomes a VEHICLE_DISCONNECT trigger that asks for all warning options.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.connection.ConnectionEvent;
import com.solraria.cosma.honda.internal.connectionstate.ConnectionStateController;
import com.solraria.cosma.honda.internal.vehiclewarning.VehicleWarningBuilder;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;

public class ConnectionWarningTrigger implements WarningTrigger {

    private final ConnectionStateController connectionStateController;
    ConnectionWarningTrigger(final ConnectionStateController connectionStateController) {
        this.connectionStateController = connectionStateController;
    }

    @Override
    public Flowable<TriggerConfig> observeTrigger() {
        // Every other connection event is dropped, so the stream emits nothing while the device
        // stays connected; each disconnect builds a fresh TriggerConfig.
        return connectionStateController.connectionStateChanged()
                .filter((Predicate<ConnectionEvent>) ConnectionEvent.DEVICE_DISCONNECTED::equals)
                .map(event -> {
                    Plop.d("[VehicleWarning] Disconnection Trigger Received.");
                    return TriggerConfig.build(TriggerType.VEHICLE_DISCONNECT, VehicleWarningBuilder.Options.all());
                });
    }
}
