package com.solraria.cosma.honda.carstatus.driving.model;

import androidx.annotation.Keep;

import com.solraria.cosma.honda.carstatus.ev.model.VehicleRange;

import java.util.concurrent.TimeUnit;

//POJO Class
@Keep
public class DrivingStatus
{
    // ----------------------
    // Fields
    // ----------------------
    private final VehicleRange remainingMileage;
    private final VehicleRange cruisingDistance;
    private final VehicleRange evRange;
    /**
     * Read together with batteryWarmUpRemainingTimeUnit, since the number alone has no unit.
     * Either is null only if a setter passed null.
     */
    private final Integer batteryWarmUpRemainingTime;
    private final TimeUnit batteryWarmUpRemainingTimeUnit;

    // ----------------------
    // Constructor
    // ----------------------

    /**
     * DrivingStatus constructor
     * @param builder Initialization parameter object
     */
    private DrivingStatus(Builder builder)
    {
        // Copies the builder's current references, so later builder changes do not reach this
        // instance; the VehicleRange objects themselves are shared.
        remainingMileage = builder.remainingMileage;
        cruisingDistance = builder.cruisingDistance;
        evRange = builder.evRange;
        batteryWarmUpRemainingTime = builder.batteryWarmUpRemainingTime;
        batteryWarmUpRemainingTimeUnit = builder.batteryWarmUpRemainingTimeUnit;
    }

    // ----------------------
    // Getter functions
    // ----------------------

    /**
     * Obtains the time duration until the battery is warmed up.
     * @return Time duration until battery is warmed up
     */
    @SuppressWarnings("WeakerAccess")
    public Integer getBatteryWarmUpRemainingTime()
    {
        return batteryWarmUpRemainingTime;
    }

    /**
     * Obtains the time unit for {@link #getBatteryWarmUpRemainingTime()}.
     * @return Time unit for remaining time until battery is warmed up
     */
    @SuppressWarnings("WeakerAccess")
    public TimeUnit getBatteryWarmUpRemainingTimeUnit()
    {
        return batteryWarmUpRemainingTimeUnit;
    }

    /**
     * Obtains the cruising distance.
     * @return The cruising distance value
     */
    @SuppressWarnings("WeakerAccess")
    public VehicleRange getCruisingDistance()
    {
        return cruisingDistance;
    }

    /**
     * Obtains the EV mileage value.
     * @return The EV mileage value
     */
    @SuppressWarnings("WeakerAccess")
    public VehicleRange getEvRange()
    {
        return evRange;
    }

    /**
     * Obtains the remaining mileage value.
     * @return The remaining mileage value
     */
    public VehicleRange getRemainingMileage()
    {
        return remainingMileage;
    }

    //----------------------------------------------
    // Inner POJO Builder Class
    //----------------------------------------------
    public static class Builder
    {
        // ----------------------
        // Fields
        // ----------------------
        private VehicleRange remainingMileage = (new VehicleRange.Builder()).build();
        /**
         * Unset ranges default to a fresh empty VehicleRange rather than null, so getters return
         * null only if a setter passed null.
         */
        private VehicleRange cruisingDistance = (new VehicleRange.Builder()).build();
        private VehicleRange evRange = (new VehicleRange.Builder()).build();
        /**
         * Default warm-up time is 0 MINUTES; a value of 15 without the unit setter means 15
         * minutes, and TimeUnit.MINUTES.toSeconds(15) gives 900.
         */
        private Integer batteryWarmUpRemainingTime = 0;
        private TimeUnit batteryWarmUpRemainingTimeUnit = TimeUnit.MINUTES;

        /**
         * Each call creates a new instance from the current builder state, so one builder can
         * produce several snapshots.
         */
        public DrivingStatus build()
        {
            return new DrivingStatus(this);
        }

        ///////////////////////////////////////
        // Setter functions for each field
        //////////////////////////////////////
        //----------------------------------------------
        @SuppressWarnings("WeakerAccess")
        public Builder setBatteryWarmUpRemainingTime(Integer batteryWarmUpRemainingTime)
        {
            // Nothing is validated; null and negative values are stored as given.
            this.batteryWarmUpRemainingTime = batteryWarmUpRemainingTime;
            return this;
        }
        //----------------------------------------------
        @SuppressWarnings("WeakerAccess")
        public Builder setBatteryWarmUpRemainingTimeUnit(TimeUnit batteryWarmUpRemainingTimeUnit)
        {
            this.batteryWarmUpRemainingTimeUnit = batteryWarmUpRemainingTimeUnit;
            return this;
        }
        //----------------------------------------------
        @SuppressWarnings("WeakerAccess")
        public Builder setCruisingDistance(VehicleRange cruisingDistance)
        {
            this.cruisingDistance = cruisingDistance;
            return this;
        }
        //----------------------------------------------
        @SuppressWarnings("WeakerAccess")
        public Builder setEvRange(VehicleRange evRange)
        {
            this.evRange = evRange;
            return this;
        }
        //----------------------------------------------
        @SuppressWarnings("WeakerAccess")
        public Builder setRemainingMileage(VehicleRange remainingMileage)
        {
            this.remainingMileage = remainingMileage;
            return this;
        }
        //----------------------------------------------

    }
    //----------------------------------------------
    // Inner POJO Builder Class end
    //----------------------------------------------
}
