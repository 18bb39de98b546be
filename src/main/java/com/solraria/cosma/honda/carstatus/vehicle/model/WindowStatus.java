package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Data object containing the closing state of vehicle's windows.
 */
@Keep
public class WindowStatus  {
    private final boolean assistantWindowOpen;
    private final boolean driverWindowOpen;
    /**
     * Rear windows are named left and right, while the front ones are named driver and assistant.
     * Nothing here maps rear sides to driver or assistant.
     */
    private final boolean rearLeftWindowOpen;
    private final boolean rearRightWindowOpen;

    private WindowStatus(Builder builder) {
        this.driverWindowOpen = builder.driverWindowOpen;
        this.assistantWindowOpen = builder.assistantWindowOpen;
        this.rearRightWindowOpen = builder.rearRightWindowOpen;
        this.rearLeftWindowOpen = builder.rearLeftWindowOpen;
    }

    public boolean isAssistantWindowOpen() {
        return assistantWindowOpen;
    }

    public boolean isDriverWindowOpen() {
        return driverWindowOpen;
    }

    public boolean isRearLeftWindowOpen() {
        return rearLeftWindowOpen;
    }

    public boolean isRearRightWindowOpen() {
        return rearRightWindowOpen;
    }

    /**
     * True if any of the four windows is open. The sunroof and windowPositionOk live in
     * VehicleStatus and are not part of this check.
     */
    public boolean isVehicleWindowOpened(){
     return driverWindowOpen || assistantWindowOpen || rearLeftWindowOpen || rearRightWindowOpen;
    }

    /**
     * Builder for {@link WindowStatus}.
     */
    public static class Builder {
        /**
         * All windows default to closed, so a builder with no setters yields isVehicleWindowOpened
         * false.
         */
        private boolean assistantWindowOpen = false;
        private boolean driverWindowOpen = false;
        private boolean rearLeftWindowOpen = false;
        private boolean rearRightWindowOpen = false;

        /**
         * Builds a {@link WindowStatus} with the current parameter values.
         */
        public WindowStatus build() {
            return new WindowStatus(this);
        }

        /**
         * Sets the state of the assistant's window.
         * @param open The state of the assistant's window.
         * @return The Builder instance.
         */
        public Builder setAssistantWindow(Boolean open) {
            // The Boolean argument is unboxed on assignment, so passing null throws
            // NullPointerException. The other three window setters behave the same.
            assistantWindowOpen = open;
            return this;
        }

        /**
         * Sets the state of the driver's window.
         * @param open The state of the driver's window.
         * @return The Builder instance.
         */
        public Builder setDriverWindow(Boolean open) {
            driverWindowOpen = open;
            return this;
        }

        /**
         * Sets the state of the rear left window.
         * @param open The state of the rear left window.
         * @return The Builder instance.
         */
        public Builder setRearLeftWindow(Boolean open) {
            rearLeftWindowOpen = open;
            return this;
        }

        /**
         * Sets the state of the rear right window.
         * @param open The state of the rear right window.
         * @return The Builder instance.
         */
        public Builder setRearRightWindow(Boolean open) {
            rearRightWindowOpen = open;
            return this;
        }
    }
}
