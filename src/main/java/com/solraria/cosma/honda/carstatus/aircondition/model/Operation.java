/*
 * Immutable snapshot of the current climate operation: control mode, fan state, operation mode,
 * setpoint temperature and unit. Values come only through the Builder, which starts every enum at
 * INVALID, the temperature at 0 and the unit at Celsius. build() copies them into final fields.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public class Operation {

    private final ControlMode controlMode;
    private final FanState fanState;
    private final OperationMode mode;
    private final Float temperature;
    private final TemperatureUnit temperatureUnit;

    private Operation(Builder builder) {
        this.temperature = builder.temperature;
        this.temperatureUnit = builder.temperatureUnit;
        this.mode = builder.mode;
        this.fanState = builder.fanState;
        this.controlMode = builder.controlMode;
    }

    public ControlMode getControlMode() {
        return controlMode;
    }

    public FanState getFanState() {
        return fanState;
    }

    public OperationMode getMode() {
        return mode;
    }

    public Float getTemperature() {
        return temperature;
    }

    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public static class Builder {
        private ControlMode controlMode;
        private FanState fanState;
        private OperationMode mode;
        private Float temperature;
        private TemperatureUnit temperatureUnit;

        /**
         * Unlike the Integer readings of the interior and outside temperature, this temperature
         * defaults to 0 rather than null. An unset Operation therefore reports 0.0 Celsius, and
         * the INVALID modes are what mark it as unset.
         */
        public Builder() {
            controlMode = ControlMode.INVALID;
            fanState = FanState.INVALID;
            mode = OperationMode.INVALID;
            temperature = 0F;
            temperatureUnit = TemperatureUnit.CELSIUS;
        }

        public Operation build() {
            return new Operation(this);
        }

        public Builder setControlMode(ControlMode controlMode) {
            this.controlMode = controlMode;
            return this;
        }

        public Builder setFanState(FanState fanState) {
            this.fanState = fanState;
            return this;
        }

        /**
         * Named setOperationMode while the field and getter use mode. The value is stored as
         * given, including null, which OperationMode.fromByte returns for unmatched bytes.
         */
        public Builder setOperationMode(OperationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setTemperature(Float temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder setTemperatureUnit(TemperatureUnit temperatureUnit) {
            this.temperatureUnit = temperatureUnit;
            return this;
        }
    }
}
