package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Data object containing the state of vehicle's lights.
 */
@Keep
public class LightStatus {
    private final boolean hazardSwitchOn;
    /**
     * Switch flags hold the switch positions and relay flags the relay states. Nothing here checks
     * one against the other, so for example a high head light switch on with its relay off is
     * accepted as built.
     */
    private final boolean headLightAutoOn;
    private final boolean headLightHighRelayOn;
    private final boolean headLightHighSwitchOn;
    private final boolean headLightLowRelayOn;
    private final boolean headLightLowSwitchOn;
    private final boolean smallLightRelayOn;
    private final boolean smallLightSwitchOn;

    /**
     * Each field is copied once from the builder. The order of these assignments has no effect.
     */
    private LightStatus(Builder builder) {
        this.smallLightSwitchOn = builder.smallLightSwitchOn;
        this.hazardSwitchOn = builder.hazardSwitchOn;
        this.headLightHighSwitchOn = builder.headLightHighSwitchOn;
        this.headLightLowSwitchOn = builder.headLightLowSwitchOn;
        this.headLightLowRelayOn = builder.headLightLowRelayOn;
        this.headLightHighRelayOn = builder.headLightHighRelayOn;
        this.smallLightRelayOn = builder.smallLightRelayOn;
        this.headLightAutoOn = builder.headLightAutoOn;
    }

    public boolean isHazardSwitchOn() {
        return hazardSwitchOn;
    }

    public boolean isHeadLightAutoOn() {
        return headLightAutoOn;
    }

    public boolean isHeadLightHighRelayOn() {
        return headLightHighRelayOn;
    }

    public boolean isHeadLightHighSwitchOn() {
        return headLightHighSwitchOn;
    }

    public boolean isHeadLightLowRelayOn() {
        return headLightLowRelayOn;
    }

    public boolean isHeadLightLowSwitchOn() {
        return headLightLowSwitchOn;
    }

    public boolean isSmallLightRelayOn() {
        return smallLightRelayOn;
    }

    public boolean isSmallLightSwitchOn() {
        return smallLightSwitchOn;
    }

    /**
     * Only the four switch flags count. Relay states and the automatic head light flag are
     * ignored, so a relay that is on while every switch is off gives false. Example: hazard switch
     * on with all else off gives true.
     */
    public boolean isLightSwitchedOn(){
        return smallLightSwitchOn || hazardSwitchOn || headLightLowSwitchOn || headLightHighSwitchOn;
    }

    /**
     * Builder for {@link LightStatus}.
     */
    public static class Builder {
        /**
         * All flags default to off, so a builder with no setters yields a status where every
         * switch, relay and the automatic head light read off, and isLightSwitchedOn returns
         * false.
         */
        private boolean smallLightSwitchOn = false;
        private boolean hazardSwitchOn = false;
        private boolean headLightHighSwitchOn = false;
        private boolean headLightLowSwitchOn = false;
        private boolean headLightLowRelayOn = false;
        private boolean headLightHighRelayOn = false;
        private boolean smallLightRelayOn = false;
        private boolean headLightAutoOn = false;

        /**
         * Builds a {@link LightStatus} with the current parameter values.
         */
        public LightStatus build() {
            return new LightStatus(this);
        }

        /**
         * Sets the state of the hazard light switch.
         * @param hazardSwitchOn The state of the hazard light switch.
         * @return The Builder instance.
         */
        public Builder setHazardSwitch(boolean hazardSwitchOn) {
            this.hazardSwitchOn = hazardSwitchOn;
            return this;
        }

        /**
         * Sets the automatic state of the head lights.
         * @param headLightAutoOn The automatic state of the head light.
         * @return The Builder instance.
         */
        public Builder setHeadLightAutoOn(boolean headLightAutoOn) {
            this.headLightAutoOn = headLightAutoOn;
            return this;
        }

        /**
         * Sets the relay state of high head light.
         * @param headLightHighRelayOn The relay state of high head light.
         * @return The Builder instance.
         */
        public Builder setHeadLightHighRelayOn(boolean headLightHighRelayOn) {
            this.headLightHighRelayOn = headLightHighRelayOn;
            return this;
        }

        /**
         * Sets the state of the high head light switch.
         * @param headLightHighSwitchOn The state of the high head light switch.
         * @return The Builder instance.
         */
        public Builder setHeadLightHighSwitch(boolean headLightHighSwitchOn) {
            this.headLightHighSwitchOn = headLightHighSwitchOn;
            return this;
        }

        /**
         * Sets the relay state of low head light.
         * @param headLightLowRelayOn The relay state of low head light.
         * @return The Builder instance.
         */
        public Builder setHeadLightLowRelayOn(boolean headLightLowRelayOn) {
            this.headLightLowRelayOn = headLightLowRelayOn;
            return this;
        }

        /**
         * Sets the state of the low head light switch.
         * @param headLightLowSwitchOn The state of the low head light switch.
         * @return The Builder instance.
         */
        public Builder setHeadLightLowSwitch(boolean headLightLowSwitchOn) {
            this.headLightLowSwitchOn = headLightLowSwitchOn;
            return this;
        }

        /**
         * Sets the relay state of small lights.
         * @param smallLightRelayOn The relay state of small lights.
         * @return The Builder instance.
         */
        public Builder setSmallLightRelayOn(boolean smallLightRelayOn) {
            this.smallLightRelayOn = smallLightRelayOn;
            return this;
        }

        /**
         * Sets the state of the small lights switch.
         * @param smallLightSwitchOn The state of the small lights switch.
         * @return The Builder instance.
         */
        public Builder setSmallLightSwitch(boolean smallLightSwitchOn) {
            this.smallLightSwitchOn = smallLightSwitchOn;
            return this;
        }
    }
}
