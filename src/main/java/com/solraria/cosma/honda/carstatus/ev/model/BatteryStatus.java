package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

//POJO Class
@Keep
public class BatteryStatus
{

    // ----------------------
    // Fields
    // ----------------------
    private final Integer remainingBatteryInPercent;
    private final BatteryCommunicationStatus batteryCommunicationStatus;

    // ----------------------
    // Constructor
    // ----------------------

    /**
     * BatteryStatus constructor
     * @param builder Initialization parameter object
     */
    private BatteryStatus(Builder builder)
    {
        // The percentage may be null, which is the builder default and means no value was set;
        // unboxing it without a check throws NullPointerException.
        remainingBatteryInPercent = builder.remainingBatteryInPercent;
        batteryCommunicationStatus = builder.batteryCommunicationStatus;
    }

    // ----------------------
    // Getter functions
    // ----------------------

    /**
     * Obtains status of battery communication.
     * @return Status of battery communication
     */
    @SuppressWarnings("WeakerAccess")
    public BatteryCommunicationStatus getBatteryCommunicationStatus()
    {
        return batteryCommunicationStatus;
    }

    /**
     * Obtains the remaining battery value (in percent).
     * @return The remaining battery value in percent
     */
    @SuppressWarnings("WeakerAccess")
    public Integer getRemainingBatteryInPercent()
    {
        return remainingBatteryInPercent;
    }

// builder class

    public static class Builder
    {
        // ----------------------
        // Fields
        // ----------------------
        private Integer remainingBatteryInPercent = null;
        /**
         * Until set, the communication status is NOT_RECEIVED and the percentage null;
         * EVStatus.Builder uses exactly this as its default battery status.
         */
        private BatteryCommunicationStatus batteryCommunicationStatus = BatteryCommunicationStatus.NOT_RECEIVED;

        // ----------------------
        // Build functions
        // ----------------------

        /**
         * The concrete build of a BatteryStatus.
         * @return The BatteryStatus, initialized by this BatteryStatus.Builder.
         */
        public BatteryStatus build()
        {
            // Each call builds a new instance from the builder's current values; the builder stays
            // usable.
            return new BatteryStatus(this);
        }

        // ----------------------
        // Build function end
        // ----------------------

        // ----------------------
        // Builder functions
        // ----------------------
        /**
         * Sets status of battery communication.
         * @param batteryCommunicationStatus Battery communication status which should be set
         * @return This {@link Builder} for chaining.
         */
        @SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
        public Builder setBatteryCommunicationStatus(BatteryCommunicationStatus batteryCommunicationStatus)
        {
            this.batteryCommunicationStatus = batteryCommunicationStatus;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets remaining battery value (in percent).
         * @param remainingBatteryInPercent Remaining battery value (in percent) which should be set
         * @return This {@link Builder} for chaining.
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setRemainingBatteryInPercent(Integer remainingBatteryInPercent)
        {
            // The range is not checked; values below 0 or above 100, and null, are stored as
            // given.
            this.remainingBatteryInPercent = remainingBatteryInPercent;
            return this;
        }


    }
}
