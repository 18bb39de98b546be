/*
 * Immutable outside-temperature reading holding a display status, a whole-number temperature and
 * its unit. It is created through the Builder, whose build() copies the three values into final
 * fields.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public class OutsideTemperature {

    private final DisplayStatus displayStatus;
    private final Integer temperature;
    private final TemperatureUnit temperatureUnit;

    private OutsideTemperature(Builder builder) {
        this.temperatureUnit = builder.temperatureUnit;
        this.temperature = builder.temperature;
        this.displayStatus = builder.displayStatus;
    }

    public DisplayStatus getDisplayStatus() {
        return displayStatus;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public static class Builder {
        private DisplayStatus displayStatus;
        private Integer temperature;
        private TemperatureUnit temperatureUnit;

        /**
         * Display status and temperature start as null, and only the unit has a real default,
         * Celsius. A default-built instance, as used in the default ACFunctionStatus, therefore
         * returns null from two of its three getters.
         */
        public Builder() {
            this.displayStatus = null;
            this.temperature = null;
            this.temperatureUnit = TemperatureUnit.CELSIUS;
        }

        public OutsideTemperature build() {
            return new OutsideTemperature(this);
        }

        /**
         * Stored as given with no check. DisplayStatus offers only NO_DISPLAY and UNDEFINED.
         */
        public Builder setDisplayStatus(DisplayStatus displayStatus) {
            this.displayStatus = displayStatus;
            return this;
        }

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
