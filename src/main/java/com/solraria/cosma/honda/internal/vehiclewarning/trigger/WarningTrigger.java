/*
 * Defines the contract shared by the connection, lock/reset and timer triggers: each exposes a
 * Flowable of TriggerConfig values, and each value pairs a TriggerType with the warning options to
 * apply.
 */
package com.solraria.cosma.honda.internal.vehiclewarning.trigger;

import com.solraria.cosma.honda.internal.vehiclewarning.VehicleWarningBuilder;

import io.reactivex.Flowable;

public interface WarningTrigger {

    enum TriggerType {
        VEHICLE_DISCONNECT, VEHICLE_LOCKED, OPEN_DOOR_TIMER, RESET
    }

    Flowable<TriggerConfig> observeTrigger();

    class TriggerConfig {
        private final TriggerType triggerType;
        private final VehicleWarningBuilder.Options warningOptions;

        private TriggerConfig(TriggerType triggerType, VehicleWarningBuilder.Options warningOptions) {
            this.triggerType = triggerType;
            this.warningOptions = warningOptions;
        }

        /**
         * The only way to create a TriggerConfig, because the constructor is private; neither
         * argument is checked.
         */
        public static TriggerConfig build(TriggerType triggerType, VehicleWarningBuilder.Options warningOptions) {
            return new TriggerConfig(triggerType, warningOptions);
        }

        public TriggerType getTriggerType() {
            return triggerType;
        }

        public VehicleWarningBuilder.Options getWarningOptions() {
            return warningOptions;
        }

        /**
         * Calls equals on triggerType, so a config built with a null type throws
         * NullPointerException here.
         */
        public boolean isResetTriggerType() {
            return triggerType.equals(TriggerType.RESET);
        }
    }
}
