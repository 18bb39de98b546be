package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Data object containing the state of vehicle's power subsystem.
 */
@Keep
public class PowerStatus {
    private final boolean accOn;
    private final boolean ignitionOn;
    /**
     * stopOn and drivable are not final, but no method in this class changes them after
     * construction.
     */
    private boolean stopOn;
    private boolean drivable;

    /**
     * The four flags are independent and nothing here keeps them consistent. For example
     * ignitionOn true with drivable false is accepted.
     */
    private PowerStatus(Builder builder) {
        this.accOn = builder.accOn;
        this.ignitionOn = builder.ignitionOn;
        this.stopOn = builder.stopOn;
        this.drivable = builder.drivable;
    }

    public boolean isAccOn() {
        return accOn;
    }

    public boolean isDrivable() {
        return drivable;
    }

    public boolean isIgnitionOn() {
        return ignitionOn;
    }

    public boolean isStopOn() {
        return stopOn;
    }

    /**
     * Builder for {@link PowerStatus}.
     */
    public static class Builder {
        /**
         * All four flags default to false, so a builder with no setters yields a status with
         * accessory, ignition, stop and drivable all off.
         */
        private boolean accOn = false;
        private boolean ignitionOn = false;
        private boolean stopOn = false;
        private boolean drivable = false;

        /**
         * Builds a {@link PowerStatus} with the current parameter values.
         */
        public PowerStatus build() {
            return new PowerStatus(this);
        }

        /**
         * Sets the state of the accessory modes.
         * @param accOn The state of the accessory modes.
         * @return The Builder instance.
         */
        public Builder setAccOn(boolean accOn) {
            this.accOn = accOn;
            return this;
        }

        /**
         * Sets the state of the drivable mode.
         * @param drivable The state of the drivable mode.
         * @return The Builder instance.
         */
        public Builder setDrivable(boolean drivable) {
            this.drivable = drivable;
            return this;
        }

        /**
         * Sets the state of the ignition mode.
         * @param ignitionOn The state of the ignition mode.
         * @return The Builder instance.
         */
        public Builder setIgnitionOn(boolean ignitionOn) {
            this.ignitionOn = ignitionOn;
            return this;
        }

        /**
         * Sets the state of the stop mode.
         * @param stopOn The state of the stop mode.
         * @return The Builder instance.
         */
        public Builder setStopOn(boolean stopOn) {
            this.stopOn = stopOn;
            return this;
        }
    }
}
