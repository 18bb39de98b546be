/*
 * Holds an immutable snapshot of nine vehicle warning flags, and instances can only be made
 * through the nested Builder, where every flag starts false. Equality and hashing use all nine
 * flags, so two snapshots with the same flags are interchangeable in sets and maps.
 * isWarningActive reports whether any flag is set. mergeWith combines two snapshots flag by flag
 * with a logical AND, so a warning survives a merge only when both sides report it.
 */
package com.solraria.cosma.honda.carstatus.vehiclewarning.model;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class VehicleWarningStatus {

    private final boolean doorOpenActive;
    private final boolean hazardActive;
    private final boolean hoodOpenActive;
    private final boolean lidOpenActive;
    private final boolean powerActive;
    private final boolean trunkOpenActive;
    private final boolean unlockActive;
    private final boolean headlampActive;
    private final boolean windowOpenActive;

    /**
     * Private, so Builder.build() is the only way to create an instance; the primitive flags are
     * copied here, so later setter calls on the same builder do not change a status that is
     * already built.
     */
    private VehicleWarningStatus(Builder builder) {
        doorOpenActive = builder.doorOpenActive;
        hazardActive = builder.hazardActive;
        hoodOpenActive = builder.hoodOpenActive;
        lidOpenActive = builder.lidOpenActive;
        powerActive = builder.powerActive;
        trunkOpenActive = builder.trunkOpenActive;
        unlockActive = builder.unlockActive;
        headlampActive = builder.headlampActive;
        windowOpenActive = builder.windowOpenActive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test also rejects null, so equals(null) returns false rather than
        // throwing.
        if (!(o instanceof VehicleWarningStatus)) return false;
        VehicleWarningStatus that = (VehicleWarningStatus) o;
        return doorOpenActive == that.doorOpenActive &&
                hazardActive == that.hazardActive &&
                hoodOpenActive == that.hoodOpenActive &&
                lidOpenActive == that.lidOpenActive &&
                powerActive == that.powerActive &&
                trunkOpenActive == that.trunkOpenActive &&
                unlockActive == that.unlockActive &&
                windowOpenActive == that.windowOpenActive &&
                headlampActive == that.headlampActive;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine flags that equals compares, so equal statuses always give equal
        // hash codes; the argument order differs from equals, which does not affect that rule.
        return Objects.hash(doorOpenActive, hazardActive, hoodOpenActive, lidOpenActive, powerActive, trunkOpenActive, unlockActive, headlampActive, windowOpenActive);
    }

    public boolean isDoorOpenActive() {
        return doorOpenActive;
    }

    public boolean isHazardActive() {
        return hazardActive;
    }

    public boolean isHeadlampActive() {
        return headlampActive;
    }

    public boolean isHoodOpenActive() {
        return hoodOpenActive;
    }

    public boolean isLidOpenActive() {
        return lidOpenActive;
    }

    public boolean isPowerActive() {
        return powerActive;
    }

    public boolean isTrunkOpenActive() {
        return trunkOpenActive;
    }

    public boolean isUnlockActive() {
        return unlockActive;
    }

    /**
     * True as soon as one of the nine flags is set; a status built without calling any setter
     * returns false.
     */
    public boolean isWarningActive() {
        return doorOpenActive || hazardActive || hoodOpenActive || headlampActive || lidOpenActive || powerActive || trunkOpenActive || unlockActive || windowOpenActive;
    }

    public boolean isWindowOpenActive() {
        return windowOpenActive;
    }

    /**
     * Builds a new status with each flag set to the AND of both sides, and leaves both inputs
     * unchanged; for example, this has door=true and hazard=true, other has door=true and
     * hazard=false, so the result has door=true and hazard=false and still reports isWarningActive
     * true; other must not be null, because its getters are called directly.
     */
    public VehicleWarningStatus mergeWith(VehicleWarningStatus other) {
        return new Builder().setHeadlampActive(this.isHeadlampActive() && other.isHeadlampActive())
                .setDoorOpenActive(this.isDoorOpenActive() && other.isDoorOpenActive())
                .setHazardActive(this.isHazardActive() && other.isHazardActive())
                .setHoodOpenActive(this.isHoodOpenActive() && other.isHoodOpenActive())
                .setLidOpenActive(this.isLidOpenActive() && other.isLidOpenActive())
                .setPowerActive(this.isPowerActive() && other.isPowerActive())
                .setTrunkOpenActive(this.isTrunkOpenActive() && other.isTrunkOpenActive())
                .setUnlockActive(this.isUnlockActive() && other.isUnlockActive())
                .setWindowOpenActive(this.isWindowOpenActive() && other.isWindowOpenActive())
                .build();
    }

    @Override
    public String toString() {
        // Lists headlampActive third, which is not the field order; the text is meant for logs and
        // is not parsed anywhere in this code.
        return String.format("VehicleWarningStatus: doorOpenActive=%b, hazardActive=%b, headlampActive=%b ,hoodOpenActive=%b, lidOpenActive=%b, powerActive=%b, trunkOpenActive=%b, unlockActive=%b, windowOpenActive=%b",
                doorOpenActive, hazardActive, headlampActive, hoodOpenActive, lidOpenActive, powerActive, trunkOpenActive, unlockActive, windowOpenActive);
    }

    /**
     * Mutable builder whose setters return the builder for chaining; build can be called
     * repeatedly, and each call yields a new status from the current values.
     */
    public static class Builder {

        /**
         * All flags default to false, so any flag left unset counts as no warning, both in
         * isWarningActive and in mergeWith.
         */
        private boolean doorOpenActive = false;
        private boolean hazardActive = false;
        private boolean hoodOpenActive = false;
        private boolean lidOpenActive = false;
        private boolean headlampActive = false;
        private boolean powerActive = false;
        private boolean trunkOpenActive = false;
        private boolean unlockActive = false;
        private boolean windowOpenActive = false;

        public VehicleWarningStatus build() {
            return new VehicleWarningStatus(this);
        }

        public Builder setDoorOpenActive(boolean doorOpenActive) {
            this.doorOpenActive = doorOpenActive;
            return this;
        }

        public Builder setHazardActive(boolean hazardActive) {
            this.hazardActive = hazardActive;
            return this;
        }

        public Builder setHeadlampActive(boolean headlampActive) {
            this.headlampActive = headlampActive;
            return this;
        }

        public Builder setHoodOpenActive(boolean hoodOpenActive) {
            this.hoodOpenActive = hoodOpenActive;
            return this;
        }

        public Builder setLidOpenActive(boolean lidOpenActive) {
            this.lidOpenActive = lidOpenActive;
            return this;
        }

        public Builder setPowerActive(boolean powerActive) {
            this.powerActive = powerActive;
            return this;
        }

        public Builder setTrunkOpenActive(boolean trunkOpenActive) {
            this.trunkOpenActive = trunkOpenActive;
            return this;
        }

        public Builder setUnlockActive(boolean unlockActive) {
            this.unlockActive = unlockActive;
            return this;
        }

        public Builder setWindowOpenActive(boolean windowOpenActive) {
            this.windowOpenActive = windowOpenActive;
            return this;
        }
    }
}
