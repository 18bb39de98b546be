package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Data object containing the full status of the vehicle.
 */
@Keep
public class VehicleStatus {
    private final DoorOpenStatus doorOpenStatus;
    private final boolean engineStarterOn;
    /**
     * The builder field is hoodOpen while this field is isHoodOpen. The getter isHoodOpen() reads
     * this field.
     */
    private final boolean isHoodOpen;
    private final LightStatus lightStatus;
    private final PowerModeStatus powerModeStatus;
    private final PowerStatus powerStatus;
    /**
     * sunroofClosed is stored whatever sunroofApplicable holds, and nothing here ties the two
     * together.
     */
    private final boolean sunroofApplicable;
    private final boolean sunroofClosed;
    private final boolean twoDoorType;
    private final VehicleLocation vehicleLocation;
    private final boolean windowPositionOk;
    private final WindowStatus windowStatus;

    /**
     * Nested objects are stored by reference, so several VehicleStatus objects built from one
     * builder share the same nested instances.
     */
    private VehicleStatus(Builder builder) {
        this.doorOpenStatus = builder.doorOpenStatus;
        this.lightStatus = builder.lightStatus;
        this.powerStatus = builder.powerStatus;
        this.windowStatus = builder.windowStatus;
        this.vehicleLocation = builder.vehicleLocation;
        this.isHoodOpen = builder.hoodOpen;
        this.engineStarterOn = builder.engineStarterOn;
        this.powerModeStatus = builder.powerModeStatus;
        this.sunroofApplicable = builder.sunroofApplicable;
        this.sunroofClosed = builder.sunroofClosed;
        this.twoDoorType = builder.twoDoorType;
        this.windowPositionOk = builder.windowPositionOk;
    }

    public DoorOpenStatus getDoorOpenStatus() {
        return doorOpenStatus;
    }

    public LightStatus getLightStatus() {
        return lightStatus;
    }

    public PowerModeStatus getPowerModeStatus() {
        return powerModeStatus;
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    public VehicleLocation getVehicleLocation() {
        return vehicleLocation;
    }

    public WindowStatus getWindowStatus() {
        return windowStatus;
    }

    public boolean isEngineStarterOn() {
        return engineStarterOn;
    }

    public boolean isHoodOpen() {
        return isHoodOpen;
    }

    public boolean isSunroofApplicable() {
        return sunroofApplicable;
    }

    public boolean isSunroofClosed() {
        return sunroofClosed;
    }

    public boolean isTwoDoorType() {
        return twoDoorType;
    }

    public boolean isWindowPositionOk() {
        return windowPositionOk;
    }

    /**
     * Builder for {@link VehicleStatus}
     */
    public static class Builder {
        /**
         * Nested parts default to freshly built empty objects, so their getters return non-null
         * values unless a setter is given null.
         */
        private DoorOpenStatus doorOpenStatus = new DoorOpenStatus.Builder().build();
        /**
         * Boolean fields without an initializer default to false, so engine starter, sunroof,
         * two-door and window position flags all read false unless set.
         */
        private  boolean engineStarterOn;
        private boolean hoodOpen = false;
        private LightStatus lightStatus = new LightStatus.Builder().build();
        /**
         * Defaults to UNDEFINED, the same value PowerModeStatus.fromByte returns for unknown
         * codes, so an unset mode and an unrecognized one look alike.
         */
        private  PowerModeStatus powerModeStatus = PowerModeStatus.UNDEFINED;
        private PowerStatus powerStatus = new PowerStatus.Builder().build();
        private  boolean sunroofApplicable;
        private boolean sunroofClosed;
        private boolean twoDoorType;
        /**
         * This default holds a null LatLng, so getVehicleLocation().getLocation() returns null
         * until a real location is set.
         */
        private VehicleLocation vehicleLocation = new VehicleLocation.Builder().build();
        private boolean windowPositionOk;
        private WindowStatus windowStatus = new WindowStatus.Builder().build();

        /**
         * Builds a {@link VehicleStatus} with the current parameter values.
         */
        public VehicleStatus build() {
            return new VehicleStatus(this);
        }

        /**
         * Sets status of the opening state of the vehicle's door.
         * @param doorOpenStatus Status of the opening state of the vehicle's door.
         * @return The Builder instance.
         */
        public Builder setDoorOpenStatus(DoorOpenStatus doorOpenStatus) {
            // No null check here or in the other object setters. Passing null replaces the
            // default, and the matching getter then returns null.
            this.doorOpenStatus = doorOpenStatus;
            return this;
        }

        /**
         * Sets the state of the vehicle's engine starter.
         * @param engineStarterOn The state of the vehicle's engine starter.
         * @return The Builder instance.
         */
        public Builder setEngineStarterOn(boolean engineStarterOn) {
            this.engineStarterOn = engineStarterOn;
            return this;
        }

        /**
         * Sets the state of the vehicle's hood.
         * @param hoodOpen The state of the vehicle's hood.
         * @return The Builder instance.
         */
        public Builder setHoodOpen(boolean hoodOpen) {
            this.hoodOpen = hoodOpen;
            return this;
        }

        /**
         * Sets the status of the vehicle's lights.
         * @param lightStatus The status of the vehicle's lights.
         * @return The Builder instance.
         */
        public Builder setLightStatus(LightStatus lightStatus) {
            this.lightStatus = lightStatus;
            return this;
        }

        /**
         * Sets the mode of the vehicle's power subsystem.
         * @param powerModeStatus The mode of the vehicle's power subsystem.
         * @return The Builder instance.
         */
        public Builder setPowerModeStatus(PowerModeStatus powerModeStatus) {
            this.powerModeStatus = powerModeStatus;
            return this;
        }

        /**
         * Sets status of the vehicle's power subsystem.
         * @param powerStatus Status of the vehicle's power subsystem.
         * @return The Builder instance.
         */
        public Builder setPowerStatus(PowerStatus powerStatus) {
            this.powerStatus = powerStatus;
            return this;
        }

        /**
         * Sets the sunroof's applicability.
         * @param sunroofApplicable The sunroof's applicability.
         * @return The Builder instance.
         */
        public Builder setSunroofApplicable(boolean sunroofApplicable) {
            this.sunroofApplicable = sunroofApplicable;
            return this;
        }

        /**
         * Sets the state of the vehicle's sunroof.
         * @param sunroofClosed The state of the vehicle's sunroof.
         * @return The Builder instance.
         */
        public Builder setSunroofClosed(boolean sunroofClosed) {
            this.sunroofClosed = sunroofClosed;
            return this;
        }

        /**
         * Sets the applicability of a two-door car.
         * @param twoDoorType The applicability of a two-door car.
         * @return The Builder instance.
         */
        public Builder setTwoDoorType(boolean twoDoorType) {
            this.twoDoorType = twoDoorType;
            return this;
        }

        /**
         * Sets location of the vehicle.
         * @param vehicleLocation location of the vehicle.
         * @return The Builder instance.
         */
        public Builder setVehicleLocation(VehicleLocation vehicleLocation) {
            this.vehicleLocation = vehicleLocation;
            return this;
        }

        /**
         * Sets position of the window.
         * @param windowPositionOk position of the window.
         * @return The Builder instance.
         */
        public Builder setWindowPositionOk(boolean windowPositionOk) {
            this.windowPositionOk = windowPositionOk;
            return this;
        }

        /**
         * Sets status of the opening state of the vehicle's window.
         * @param windowStatus Status of the opening state of the vehicle's window.
         * @return The Builder instance.
         */
        public Builder setWindowStatus(WindowStatus windowStatus) {
            this.windowStatus = windowStatus;
            return this;
        }
    }
}
