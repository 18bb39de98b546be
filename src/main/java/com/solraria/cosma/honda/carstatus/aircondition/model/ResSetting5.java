/*
 * Immutable group of a ResSetting5Mode, a temperature and its unit. It is created through the
 * Builder, whose build() copies the three values into final fields.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public class ResSetting5 {

    private final ResSetting5Mode resSetting5Mode;
    private final Float resSetting5Temperature;
    private final TemperatureUnit resSetting5TemperatureUnit;

    private ResSetting5(Builder builder) {
        this.resSetting5Mode = builder.resSetting5Mode;
        this.resSetting5Temperature = builder.resSetting5Temperature;
        this.resSetting5TemperatureUnit = builder.resSetting5TemperatureUnit;
    }

    public ResSetting5Mode getResSetting5Mode() {
        return resSetting5Mode;
    }

    public Float getResSetting5Temperature() {
        return resSetting5Temperature;
    }

    public TemperatureUnit getResSetting5TemperatureUnit() {
        return resSetting5TemperatureUnit;
    }

    public static class Builder {
        private ResSetting5Mode resSetting5Mode;
        private Float resSetting5Temperature;
        private TemperatureUnit resSetting5TemperatureUnit;

        /**
         * The defaults are mode NOT_USED, temperature 0 and Celsius. A default-built instance, as
         * used in the default ACFunctionStatus, reports 0.0 Celsius even though no temperature was
         * supplied.
         */
        public Builder() {
            this.resSetting5Mode = ResSetting5Mode.NOT_USED;
            this.resSetting5Temperature = 0f;
            this.resSetting5TemperatureUnit = TemperatureUnit.CELSIUS;
        }

        public ResSetting5 build() {
            return new ResSetting5(this);
        }

        public Builder setResSetting5Mode(ResSetting5Mode resSetting5Mode) {
            this.resSetting5Mode = resSetting5Mode;
            return this;
        }

        /**
         * Accepts null with no check, which then comes back from getResSetting5Temperature in
         * place of the 0 default. Setters chain and can be called in any order before build().
         */
        public Builder setResSetting5Temperature(Float resSetting5Temperature) {
            this.resSetting5Temperature = resSetting5Temperature;
            return this;
        }

        public Builder setResSetting5TemperatureUnit(TemperatureUnit resSetting5TemperatureUnit) {
            this.resSetting5TemperatureUnit = resSetting5TemperatureUnit;
            return this;
        }
    }
}
