package com.solraria.cosma.honda.carstatus.vehicle.model;

import androidx.annotation.Keep;

/**
 * Data object containing the closing state of vehicle's doors.
 */
@Keep
public class DoorOpenStatus {
    private final boolean assistantDoorOpen;
    private final boolean driverDoorOpen;
    private final boolean rearAssistantDoorOpen;
    private final boolean rearDriverDoorOpen;
    private final boolean trunkOpen;

    /**
     * Every field is a primitive copied once from the builder, so later setter calls on a reused
     * builder do not change instances already built.
     */
    private DoorOpenStatus(Builder builder) {
        // The builder field is named driverOpen, not driverDoorOpen, so keep both in step when
        // renaming.
        this.driverDoorOpen = builder.driverOpen;
        this.assistantDoorOpen = builder.assistantDoorOpen;
        this.rearDriverDoorOpen = builder.rearDriverDoorOpen;
        this.rearAssistantDoorOpen = builder.rearAssistantDoorOpen;
        this.trunkOpen = builder.trunkOpen;
    }

    public boolean isAssistantDoorOpen() {
        return assistantDoorOpen;
    }

    public boolean isDriverDoorOpen() {
        return driverDoorOpen;
    }

    public boolean isRearAssistantDoorOpen() {
        return rearAssistantDoorOpen;
    }

    public boolean isRearDriverDoorOpen() {
        return rearDriverDoorOpen;
    }

    public boolean isTrunkOpen() {
        return trunkOpen;
    }

    /**
     * True when any of the four doors or the trunk is open. Example: only the trunk open gives
     * true here but false from isVehicleOpened.
     */
    public boolean isVehicleDoorOrTrunkOpened(){
        return driverDoorOpen || assistantDoorOpen || rearAssistantDoorOpen || rearDriverDoorOpen || trunkOpen;
    }

    /**
     * Doors only: an open trunk with all four doors closed returns false. Use
     * isVehicleDoorOrTrunkOpened when the trunk should count.
     */
    public boolean isVehicleOpened(){
        return driverDoorOpen || assistantDoorOpen || rearAssistantDoorOpen || rearDriverDoorOpen ;
    }

    /**
     * Builder for {@link DoorOpenStatus}.
     */
    public static class Builder {
        /**
         * Every part defaults to closed, so a builder with no setters yields a status that reports
         * nothing open.
         */
        private boolean assistantDoorOpen = false;
        private boolean driverOpen = false;
        private boolean rearAssistantDoorOpen = false;
        private boolean rearDriverDoorOpen = false;
        private boolean trunkOpen = false;

        /**
         * Builds a {@link DoorOpenStatus} with the current parameter values.
         */
        public DoorOpenStatus build() {
            return new DoorOpenStatus(this);
        }

        /**
         * Sets the status of the assistant's door.
         * @param assistantDoorOpen The status of the assistant's door.
         * @return The Builder instance.
         */
        public Builder setAssistantDoor(boolean assistantDoorOpen) {
            this.assistantDoorOpen = assistantDoorOpen;
            return this;
        }

        /**
         * Sets the status of the driver's door.
         * @param driverOpen The status of the driver's door.
         * @return The Builder instance.
         */
        public Builder setDriverDoor(boolean driverOpen) {
            this.driverOpen = driverOpen;
            return this;
        }

        /**
         * Sets the status of the assistant's rear door.
         * @param rearAssistantDoorOpen The status of the assistant's rear door.
         * @return The Builder instance.
         */
        public Builder setRearAssistantDoor(boolean rearAssistantDoorOpen) {
            this.rearAssistantDoorOpen = rearAssistantDoorOpen;
            return this;
        }

        /**
         * Sets the status of the driver's rear door.
         * @param rearDriverDoorOpen The status of the driver's rear door.
         * @return The Builder instance.
         */
        public Builder setRearDriverDoor(boolean rearDriverDoorOpen) {
            this.rearDriverDoorOpen = rearDriverDoorOpen;
            return this;
        }

        /**
         * Sets the status of the trunk door.
         * @param trunkOpen The status of the trunk door.
         * @return The Builder instance.
         */
        public Builder setTrunk(boolean trunkOpen) {
            this.trunkOpen = trunkOpen;
            return this;
        }
    }
}
