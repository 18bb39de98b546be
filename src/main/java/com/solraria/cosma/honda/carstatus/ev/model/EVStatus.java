package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

//POJO Class
@Keep
public class EVStatus
{
    // ----------------------
    // Fields
    // ----------------------
    //CHARGING DATA
    private final boolean pluggedIn;
    private final boolean lidOpen;
    /**
     * The unit comes from remainingChargeDurationUnit, which defaults to MINUTES. For example, 90
     * with the default unit is 90 minutes, and TimeUnit.MINUTES.toHours(90) gives 1 because it
     * truncates.
     */
    private final int remainingChargeDuration;

    /**
     * Defaults to INVALID rather than NOT_DETERMINED, so an unset builder field differs from a
     * received NOT_DETERMINED.
     */
    private final ChargeMode chargeMode;
    /**
     * HomeAwayInfo has no INVALID member, so NOT_DETERMINED is the default when nothing is set.
     */
    private final HomeAwayInfo homeAwayInfo;

    //BATTERY STATUS
    private final BatteryStatus batteryStatus;
    /**
     * chargeLocation and homeAwayInfo are independent fields. Nothing here keeps them consistent,
     * so HOME in one and AWAY in the other is accepted.
     */
    private final ChargeLocation chargeLocation;
    private final ChargeStatus chargeStatus;
    private final VehicleRange cruisingRangeWithACOff;
    private final PowerSupplyStatus powerSupplyStatus;

    //EVSE STATUS
    private final Optional<Integer> maxLimitHome;
    private final Optional<Integer> maxLimitAway;

    // POWER SUPPLY STATUS
    private final int powerSupplyAvailableTimeAsPowerSupply;
    /**
     * Boxed and paired with a TimeUnit, unlike powerSupplyAvailableTimeAsPowerSupply, which is a
     * primitive with no unit field. Its unit defaults to HOURS.
     */
    private final Integer powerSupplyAvailableTimeNotAsPowerSupply;

    /**
     * Compare with compareTo, because BigDecimal.equals also compares scale, so 0 and 0.0 are not
     * equal.
     */
    private final BigDecimal consumptionAsExternalSupply;
    private final Optional<Integer> feedStopReason;
    /**
     * The two TimeUnit fields have different defaults: MINUTES for charge duration and HOURS for
     * the power supply time.
     */
    private final TimeUnit remainingChargeDurationUnit;
    private final TimeUnit powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit;
    
    private final boolean  evseStatus;

    // ----------------------
    // Constructor
    // ----------------------

    /**
     * EVStatus constructor
     * @param builder Initialization parameter object
     */
    private EVStatus(Builder builder)
    {
        // Copies references only, so builder changes after build() do not reach this instance. The
        // BatteryStatus and VehicleRange objects are shared, but their fields are final, so
        // neither side can change them.
        pluggedIn = builder.pluggedIn;
        lidOpen = builder.lidOpen;
        remainingChargeDuration = builder.remainingChargeDuration;
        chargeMode = builder.chargeMode;
        cruisingRangeWithACOff = builder.cruisingRangeWithACOff;
        remainingChargeDurationUnit = builder.remainingChargeDurationUnit;
        batteryStatus = builder.batteryStatus;
        powerSupplyAvailableTimeAsPowerSupply = builder.powerSupplyAvailableTimeAsPowerSupply;
        chargeLocation = builder.chargeLocation;
        chargeStatus = builder.chargeStatus;
        powerSupplyStatus = builder.powerSupplyStatus;
        maxLimitHome = builder.maxLimitHome;
        maxLimitAway = builder.maxLimitAway;
        evseStatus = builder.evseStatus;
        consumptionAsExternalSupply = builder.consumptionAsExternalSupply;
        feedStopReason = builder.feedStopReason;
        homeAwayInfo = builder.homeAwayInfo;
        powerSupplyAvailableTimeNotAsPowerSupply = builder.powerSupplyAvailableTimeNotAsPowerSupply;
        powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit = builder.powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit;
    }

    // ----------------------
    // Getter functions
    // ----------------------

    /**
     * Obtains battery status
     * @return Battery status
     */
    @SuppressWarnings("WeakerAccess")
    public BatteryStatus getBatteryStatus()
    {
        return batteryStatus;
    }

    /**
     * Obtains the charge location.
     * @return The charge location
     */
    @SuppressWarnings("WeakerAccess")
    public ChargeLocation getChargeLocation()
    {
        return chargeLocation;
    }

    /**
     * Obtains the charge mode.
     * @return The current charge mode
     */
    @SuppressWarnings("WeakerAccess")
    public ChargeMode getChargeMode()
    {
        return chargeMode;
    }

    /**
     * Obtains the charge status.
     * @return The current charge status
     */
    @SuppressWarnings("WeakerAccess")
    public ChargeStatus getChargeStatus()
    {
        return chargeStatus;
    }

    /**
     * Obtains consumption for given distance in case of external supply.
     * @return The consumption for given distance
     */
    @SuppressWarnings("WeakerAccess")
    public BigDecimal getConsumptionAsExternalSupply()
    {
        return consumptionAsExternalSupply;
    }

    /**
     * Obtains the remaining vehicle range without climate control usage.
     * @return Remaining vehicle range without usage of climate control in specified mileage unit
     */
    @SuppressWarnings("WeakerAccess")
    public VehicleRange getCruisingRangeWithACOff()
    {
        return cruisingRangeWithACOff;
    }

    /**
     * Obtains the feed stop reason. May be used to determine the reason why charging has been stopped.
     * @return The feed stop reason
     */
    public Optional<Integer> getFeedStopReason()
    {
        return feedStopReason;
    }

    /**
     * Indicate if car is at home.
     * @return The home away info
     */
    @SuppressWarnings("WeakerAccess")
    public HomeAwayInfo getHomeAwayInfo()
    {
        return homeAwayInfo;
    }

    /**
     * Indicate the away max limit.
     * @return The away max limit
     */
    public Optional<Integer> getMaxLimitAway()
    {
        return maxLimitAway;
    }

    /**
     * Indicate the home max limit.
     * @return The home max limit
     */
    public Optional<Integer> getMaxLimitHome()
    {
        return maxLimitHome;
    }

    /**
     * Obtains the remaining time for the external power supply.
     * @return The remaining time for the external power supply (not in minutes!)
     */
    @SuppressWarnings("WeakerAccess")
    public int getPowerSupplyAvailableTimeAsPowerSupply()
    {
        // No unit accessor exists for this value, unlike the not-as-power-supply time, so its unit
        // has to be agreed outside this class.
        return powerSupplyAvailableTimeAsPowerSupply;
    }

    /**
     * Obtains the remaining time for the external power supply. This value is only valid when <code>powerSupplyStatus!=PowerSupplyStatus.STOPPED</code>.
     * @return The remaining time for the external power supply. Unit to this property is specified via
     * <code>EVStatus.getPowerSupplyAvailableTimeNotAsPowerSupplyTimeUnit()</code>
     */
    @SuppressWarnings("WeakerAccess")
    public Integer getPowerSupplyAvailableTimeNotAsPowerSupply()
    {
        // Not cleared when powerSupplyStatus is STOPPED, so callers must check the status before
        // using it. Null only if a setter passed null, since the builder default is 0.
        return powerSupplyAvailableTimeNotAsPowerSupply;
    }

    /**
     * Obtains the unit to the remaining time for the external power supply.
     * @return The unit to the remaining time for external power supply
     */
    @SuppressWarnings("WeakerAccess")
    public TimeUnit getPowerSupplyAvailableTimeNotAsPowerSupplyTimeUnit()
    {
        return powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit;
    }

    /**
     * Determines the status of an external power supply.
     * @return The external power supply status
     */
    @SuppressWarnings("WeakerAccess")
    public PowerSupplyStatus getPowerSupplyStatus()
    {
        return powerSupplyStatus;
    }

    /**
     * Obtains the remaining duration time of charging. This value is only valid when <code>pluggedIn=true</code> and
     * <code>chargeStatus=ChargeStatus.UNDERWAY</code>.
     * @return The remaining duration time of charging. Time unit for return value is specified via:
     * <code>EVStatus.getRemainingChargeDurationUnit()</code>
     */
    public int getRemainingChargeDuration()
    {
        // Still returns the last stored value, 0 by default, when the conditions above do not
        // hold; callers must check pluggedIn and chargeStatus themselves.
        return remainingChargeDuration;
    }

    /**
     * Obtains the unit of return value of {@link #getRemainingChargeDuration()}.
     * @return The unit, used for {@link #getRemainingChargeDuration()}
     */
    public TimeUnit getRemainingChargeDurationUnit()
    {
        return remainingChargeDurationUnit;
    }

    /**
     * Indicate the status of the evseStatus.
     * @return The evseStatus
     */
    public boolean isEvseStatus()
    {
        return evseStatus;
    }

    /**
     * Determines if charging lid is open or not.
     * @return True if lid is open, false if not
     */
    public boolean isLidOpen()
    {
        return lidOpen;
    }

    /**
     * Determines if charger is plugged in.
     * @return True if charger is plugged in, false if not
     */
    public boolean isPluggedIn()
    {
        return pluggedIn;
    }

    //----------------------------------------------
    // Inner POJO Builder Class
    //----------------------------------------------
    public static class Builder
    {
        //CHARGING DATA
        private boolean pluggedIn = false;
        private boolean lidOpen = false;
        private int remainingChargeDuration = 0;

        /**
         * Defaults describe a vehicle with no data: flags false, durations 0, and enum fields
         * INVALID or NOT_DETERMINED.
         */
        private ChargeMode chargeMode = ChargeMode.INVALID;
        private HomeAwayInfo homeAwayInfo = HomeAwayInfo.NOT_DETERMINED;
        //BATTERY STATUS
        private BatteryStatus batteryStatus = (new BatteryStatus.Builder()).build();
        private ChargeLocation chargeLocation = ChargeLocation.INVALID;
        private ChargeStatus chargeStatus = ChargeStatus.INVALID;
        /**
         * Each builder creates its own default BatteryStatus and VehicleRange. A default
         * VehicleRange has a null distance in KM with all flags false.
         */
        private VehicleRange cruisingRangeWithACOff = (new VehicleRange.Builder()).build();
        private PowerSupplyStatus powerSupplyStatus = PowerSupplyStatus.INVALID;

        //EVSE STATUS
        private Optional<Integer> maxLimitHome = Optional.of((Integer)null);
        private Optional<Integer> maxLimitAway = Optional.of((Integer)null);
        private boolean evseStatus = false;

        // POWER SUPPLY STATUS
        private int powerSupplyAvailableTimeAsPowerSupply = 0;
        private Integer powerSupplyAvailableTimeNotAsPowerSupply = 0;
        /**
         * new BigDecimal(0.0) is exactly zero, whereas new BigDecimal(0.1) would hold the double's
         * full binary expansion; BigDecimal.valueOf(0.1) gives 0.1.
         */
        private BigDecimal consumptionAsExternalSupply = new BigDecimal(0.0);
        private Optional<Integer> feedStopReason = Optional.of((Integer)null);
        /**
         * Changing either unit default changes how callers read durations that were set without
         * their unit setter.
         */
        private TimeUnit remainingChargeDurationUnit = TimeUnit.MINUTES;
        private TimeUnit powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit = TimeUnit.HOURS;


        //----------------------------------------------
        // Build function
        //----------------------------------------------
        /**
         * The concrete build of a {@link EVStatus}.
         * @return The {@link EVStatus}, initialized by this {@link EVStatus.Builder}.
         */
        public EVStatus build()
        {
            // Builds a snapshot; the builder stays usable, and further setters only affect later
            // builds.
            return new EVStatus(this);
        }
        //----------------------------------------------
        // Build function end
        //----------------------------------------------

        //----------------------------------------------
        // Builder functions
        //----------------------------------------------

        /**
         * Sets:
         * Battery status.
         * @param batteryStatus Desired battery status.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setBatteryStatus(BatteryStatus batteryStatus)
        {
            // No setter validates or rejects null; a null passed here is returned unchanged by the
            // matching getter.
            this.batteryStatus = batteryStatus;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets:
         * Charge location indication.
         * @param chargeLocation Desired charge location indication.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setChargeLocation(ChargeLocation chargeLocation)
        {
            this.chargeLocation = chargeLocation;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets charge mode.
         * @param chargeMode Desired charge mode.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setChargeMode(ChargeMode chargeMode)
        {
            this.chargeMode = chargeMode;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets charge status.
         * @param chargeStatus Desired charge status.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setChargeStatus(ChargeStatus chargeStatus)
        {
            this.chargeStatus = chargeStatus;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets consumption for given distance in case of external supply.
         * @param consumptionAsExternalSupply Desired value for consumption for given distance in case of external supply.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setConsumptionAsExternalSupply(BigDecimal consumptionAsExternalSupply)
        {
            this.consumptionAsExternalSupply = consumptionAsExternalSupply;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets remaining vehicle range without climate control usage.
         * @param cruisingRangeWithACOff Desired value for remaining vehicle range without climate control usage.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setCruisingRangeWithACOff(VehicleRange cruisingRangeWithACOff)
        {
            this.cruisingRangeWithACOff = cruisingRangeWithACOff;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets Evse status value.
         * @param evseStatus Desired value for Evse status.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setEvseStatus(boolean evseStatus)
        {
            this.evseStatus = evseStatus;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets feed stop reason value.
         * @param feedStopReason Desired value for feed stop reason.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setFeedStopReason(Optional<Integer> feedStopReason)
        {
            this.feedStopReason = feedStopReason;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets Home away info.
         * @param homeAwayInfo Desired home away info.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setHomeAwayInfo(HomeAwayInfo homeAwayInfo)
        {
            this.homeAwayInfo = homeAwayInfo;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets plugged in status.
         * @param pluggedIn Desired value for plugged in status.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setIsPluggedIn(boolean pluggedIn)
        {
            this.pluggedIn = pluggedIn;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets charging lid status. This status can give information on whether charging has been stopped intentionally or not.
         * @param lidOpen Desired value for charging lid status.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setLidIsOpen(boolean lidOpen)
        {
            this.lidOpen = lidOpen;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets the currently away max limit.
         * @param maxLimitAway Desired away max limit.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setMaxLimitAway(Optional<Integer> maxLimitAway)
        {
            this.maxLimitAway = maxLimitAway;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets the currently home max limit.
         * @param maxLimitHome Desired home max limit.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setMaxLimitHome(Optional<Integer> maxLimitHome)
        {
            this.maxLimitHome = maxLimitHome;
            return this;
        }

        //----------------------------------------------
        /**
         * Sets remaining power supply time.
         * @param powerSupplyAvailableTimeAsPowerSupply Desired remaining power supply time.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setPowerSupplyAvailableTimeAsPowerSupply(int powerSupplyAvailableTimeAsPowerSupply)
        {
            // Plain int with no matching unit setter, so the unit of this value is not carried
            // with it.
            this.powerSupplyAvailableTimeAsPowerSupply = powerSupplyAvailableTimeAsPowerSupply;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets remaining power supply time.
                * @param powerSupplyAvailableTimeNotAsPowerSupply Desired value for remaining power supply time.
         * The unit for remaining power supply time is specified via property <code>powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit</code>.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setPowerSupplyAvailableTimeNotAsPowerSupply(Integer powerSupplyAvailableTimeNotAsPowerSupply)
        {
            // Set the unit with setPowerSupplyAvailableTimeNotAsPowerSupplyTimeUnit as well,
            // otherwise HOURS applies. For example, 3 then means 3 hours, and
            // TimeUnit.HOURS.toMinutes(3) gives 180.
            this.powerSupplyAvailableTimeNotAsPowerSupply = powerSupplyAvailableTimeNotAsPowerSupply;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets the unit of remaining power supply time.
         * @param powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit Desired time unit.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setPowerSupplyAvailableTimeNotAsPowerSupplyTimeUnit(TimeUnit powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit)
        {
            this.powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit = powerSupplyAvailableTimeNotAsPowerSupplyTimeUnit;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets power supply status.
         * @param powerSupplyStatus Desired power supply status.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setPowerSupplyStatus(PowerSupplyStatus powerSupplyStatus)
        {
            this.powerSupplyStatus = powerSupplyStatus;
            return this;
    }
            //----------------------------------------------
        /**
         * Sets remaining charge duration.
         *
         * @param remainingChargeDuration Desired remaining charge duration.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setRemainingChargeDuration(int remainingChargeDuration)
        {
            // Pair with setRemainingChargeDurationUnit, otherwise MINUTES applies.
            this.remainingChargeDuration = remainingChargeDuration;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets unit of remaining charge duration.
         * @param remainingChargeDurationUnit Desired remaining charge duration unit.
         * @return This {@link EVStatus.Builder} for chaining.
         */
        public Builder setRemainingChargeDurationUnit(TimeUnit remainingChargeDurationUnit)
        {
            this.remainingChargeDurationUnit = remainingChargeDurationUnit;
            return this;
        }
        //----------------------------------------------
        // Builder functions end
        //----------------------------------------------
    }
    //----------------------------------------------
    // Inner POJO Builder Class end
    //----------------------------------------------
}
