package com.solraria.cosma.honda.carstatus.security.model;

import androidx.annotation.Keep;

@Keep
public class LockingStatus {

    private final boolean driverDoorLocked;
    private final boolean assistantDoorLocked;
    private final boolean rearDriverDoorLocked;
    private final boolean rearAssistantDoorLocked;
    private final boolean trunkLocked;

    /**
     * The builder's driverLocked field feeds driverDoorLocked.
     */
    private LockingStatus(Builder builder) {
        driverDoorLocked = builder.driverLocked;
        assistantDoorLocked = builder.assistantDoorLocked;
        rearDriverDoorLocked = builder.rearDriverDoorLocked;
        rearAssistantDoorLocked = builder.rearAssistantDoorLocked;
        trunkLocked = builder.trunkLocked;
    }

    /**
     * This function returns a assistant door lock status.
     *
     * @return returns {@code true} if door are locked otherwise {@code false}.
     */
    public boolean isAssistantDoorLocked() {
        return assistantDoorLocked;
    }

    /**
     * This function returns a driver door lock status.
     *
     * @return returns {@code true} if door are locked otherwise {@code false}.
     */
    public boolean isDriverDoorLocked() {
        return driverDoorLocked;
    }

    /**
     * This function returns a rear assistant door lock status.
     *
     * @return returns {@code true} if door are locked otherwise {@code false}.
     */
    public boolean isRearAssistantDoorLocked() {
        return rearAssistantDoorLocked;
    }

    /**
     * This function returns a rear driver door lock status.
     *
     * @return returns {@code true} if door are locked otherwise {@code false}.
     */
    public boolean isRearDriverDoorLocked() {
        return rearDriverDoorLocked;
    }

    /**
     * This function returns a trunk lock status.
     *
     * @return returns {@code true} if trunk is locked otherwise {@code false}.
     */
    public boolean isTrunkLocked() {
      return trunkLocked;
    }

    /**
     * This function returns a vehicle lock status.
     * @return {@code true} if all doors and the trunk are locked, otherwise {@code false}.
     */
    public boolean isVehicleLocked() {
        // A single unlocked door or an unlocked trunk makes the whole vehicle report as unlocked.
        return driverDoorLocked &&
               assistantDoorLocked &&
               rearDriverDoorLocked &&
               rearAssistantDoorLocked &&
               trunkLocked;
    }

    /**
     * Setters take the locked state, so pass false to mark a door or the trunk as unlocked.
     */
    public static class Builder {

        /**
         * Every door and the trunk default to locked. A builder with no setters therefore yields
         * isVehicleLocked true, and each part left unset still counts as locked.
         */
        private static final boolean DEFAULT = true;

        private boolean assistantDoorLocked = DEFAULT;
        private boolean driverLocked = DEFAULT;
        private boolean rearAssistantDoorLocked = DEFAULT;
        private boolean rearDriverDoorLocked = DEFAULT;
        private boolean trunkLocked = DEFAULT;

        public LockingStatus build() {
            return new LockingStatus(this);
        }

        public Builder setAssistantDoor(boolean locked) {
            this.assistantDoorLocked = locked;
            return this;
        }

        public Builder setDriverDoor(boolean locked) {
            this.driverLocked = locked;
            return this;
        }

        public Builder setRearAssistantDoor(boolean locked) {
            this.rearAssistantDoorLocked = locked;
            return this;
        }

        public Builder setRearDriverDoor(boolean locked) {
            this.rearDriverDoorLocked = locked;
            return this;
        }

        public Builder setTrunk(boolean locked) {
            this.trunkLocked = locked;
            return this;
        }
    }
}
