package com.solraria.cosma.honda.carstatus.other.model;

import androidx.annotation.Keep;

@Keep
public class OtherCarStatus {

    private final BatteryWarmUpStatus batteryWarmUpStatus;
    private final PowerDisplayCondition powerDisplayCondition;
    private final PreAcRemainingTime preAcRemainingTime;
    private final VehicleSpeed vehicleSpeed;

    /**
     * Copies the builder's values at build time, so later setter calls on the same builder do not
     * change this instance.
     */
    private OtherCarStatus(Builder builder) {
        powerDisplayCondition = builder.powerDisplayCondition;
        vehicleSpeed = builder.vehicleSpeed;
        batteryWarmUpStatus = builder.batteryWarmUpStatus;
        preAcRemainingTime = builder.preAcRemainingTime;
    }

    /**
     * This function returns a current battery warm up status of the car.
     *
     * @return {@link BatteryWarmUpStatus}
     */
    public BatteryWarmUpStatus getBatteryWarmUpStatus() {
        return batteryWarmUpStatus;
    }

    /**
     * This function returns a current electric power charging status of the car.
     *
     * @return {@link PowerDisplayCondition}
     */
    public PowerDisplayCondition getPowerDisplayCondition() {
        return powerDisplayCondition;
    }

    /**
     * This function returns a remaining time of preconditioning for cabin.
     *
     * @return {@link PreAcRemainingTime}
     */
    public PreAcRemainingTime getPreAcRemainingTime() {
        return preAcRemainingTime;
    }

    /**
     * This function returns a vehicle current speed.
     *
     * @return {@link VehicleSpeed}
     */
    public VehicleSpeed getVehicleSpeed() {
        return vehicleSpeed;
    }

    /**
     * Each field starts at a fallback value: STOPPED, INVALID, a DISABLED remaining time with no
     * minutes, and INVALID speed. A status built with no setters therefore has no null fields.
     */
    public static class Builder {
        private BatteryWarmUpStatus batteryWarmUpStatus = BatteryWarmUpStatus.STOPPED;
        private PowerDisplayCondition powerDisplayCondition = PowerDisplayCondition.INVALID;
        /**
         * Each builder gets its own default instance from createDefault.
         */
        private PreAcRemainingTime preAcRemainingTime = PreAcRemainingTime.createDefault();
        private VehicleSpeed vehicleSpeed = VehicleSpeed.INVALID;

        public OtherCarStatus build() {
            return new OtherCarStatus(this);
        }

        /**
         * Setters store the argument as given, null included, and return this for chaining.
         */
        public Builder setBatteryWarmUpStatus(BatteryWarmUpStatus batteryWarmUpStatus) {
            this.batteryWarmUpStatus = batteryWarmUpStatus;
            return this;
        }

        public Builder setPowerDisplayCondition(PowerDisplayCondition powerDisplayCondition) {
            this.powerDisplayCondition = powerDisplayCondition;
            return this;
        }

        public Builder setPreAcRemainingTime(PreAcRemainingTime preAcRemainingTime) {
            this.preAcRemainingTime = preAcRemainingTime;
            return this;
        }

        public Builder setVehicleSpeed(VehicleSpeed vehicleSpeed) {
            this.vehicleSpeed = vehicleSpeed;
            return this;
        }
    }

}
