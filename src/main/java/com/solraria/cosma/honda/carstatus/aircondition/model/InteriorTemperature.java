/*
 * Immutable interior temperature reading built through its Builder. It holds a whole-number value,
 * its unit, and two flags telling whether the sensor failed and whether a value was provided. The
 * Builder starts with no temperature, Celsius, no error and provided set to true. build() copies
 * those four values into final fields.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public class InteriorTemperature {

    private final Integer temperature;
    private final TemperatureUnit temperatureUnit;
    private final boolean isSensorError;
    private final boolean isTemperatureProvided;

    private InteriorTemperature(Builder builder) {
        this.temperatureUnit = builder.temperatureUnit;
        this.temperature = builder.temperature;
        this.isSensorError = builder.isSensorError;
        this.isTemperatureProvided = builder.isTemperatureProvided;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public boolean isSensorError() {
        return isSensorError;
    }

    public boolean isTemperatureProvided() {
        return isTemperatureProvided;
    }

    public static class Builder {
        private Integer temperature;
        private TemperatureUnit temperatureUnit;
        private boolean isSensorError;
        private boolean isTemperatureProvided;

        /**
         * With these defaults isTemperatureProvided is true while temperature is null, so readers
         * must null-check getTemperature even when the flag says a value is present.
         */
        public Builder() {
            this.isSensorError = false;
            this.isTemperatureProvided = true;
            this.temperature = null;
            this.temperatureUnit = TemperatureUnit.CELSIUS;
        }

        public InteriorTemperature build() {
            return new InteriorTemperature(this);
        }

        public Builder setIsSensorError(boolean isSensorError) {
            this.isSensorError = isSensorError;
            return this;
        }

        public Builder setIsTemperatureProvided(boolean isTemperatureProvided) {
            this.isTemperatureProvided = isTemperatureProvided;
            return this;
        }

        /**
         * Accepts null. Nothing ties this value to the two flags, so callers must set those
         * separately.
         */
        public Builder setTemperature(Integer temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder setTemperatureUnit(TemperatureUnit temperatureUnit) {
            this.temperatureUnit = temperatureUnit;
            return this;
        }
    }
}
