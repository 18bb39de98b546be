package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

//POJO Class
@Keep
public class VehicleRange
{
    // ----------------------
    // Fields
    // ----------------------
    private final boolean noIndication;
    /**
     * The three flags are independent; nothing prevents several being true at once or a distance
     * being set alongside them.
     */
    private final boolean isIndefinite;
    private final boolean exceedsMaximum;
    /**
     * Null by default, meaning no distance was set; unboxing it without a null check throws
     * NullPointerException.
     */
    private final Integer remainingRange;
    /**
     * Defaults to KM, not INVALID, so a range without a set unit still reads as kilometres.
     */
    private final MileageUnit remainingRangeUnit;
    // ----------------------
    // Getter functions
    // ----------------------

    /**
     * Indicates if some over max label is shown
     *
     * @return True if over max label indicator should be displayed, false otherwise
     */
    public boolean isExceedsMaximum() { return exceedsMaximum; }

    /**
     * Indicates if some unknown label is shown
     *
     * @return True if unknown label indicator should be displayed, false otherwise
     */
    public boolean isIndefinite()
    {
        return isIndefinite;
    }

    /**
     * Determines if there is no indication for displayed label.
     *
     * @return True if there shall by no indication, false otherwise.
     */
    public boolean isNoIndication() {
        return noIndication;
    }

    /**
     * Obtains the remaining distance or remaining distance until destination is reached as indication of approaching destination.
     * Unit property for this value is {@link #getRemainingRangeUnit()}.
     *
     * @return Actual distance
     */
    public Integer getRemainingRange() {
        // May be null. Read the number only with its unit, so 120 with MILES is 120 miles, not
        // kilometres.
        return remainingRange;
    }

    /**
     * Obtains the unit of the value which was returned by {@link #getRemainingRange()}.
     * @return Remaining distance unit
     */
    public MileageUnit getRemainingRangeUnit() {
        return remainingRangeUnit;
    }

    // ----------------------
    // Constructor
    // ----------------------

    /**
     * VehicleRange constructor
     *
     * @param builder Initialization parameter object
     */
    private VehicleRange(Builder builder) {
        // Copies the builder's values. The fields are final and hold an Integer, an enum or
        // primitives, so an instance never changes after build().
        remainingRange = builder.remainingRange;
        remainingRangeUnit = builder.remainingRangeUnit;
        noIndication = builder.noIndication;
        exceedsMaximum = builder.exceedsMaximum;
        isIndefinite = builder.isIndefinite;

    }

    //----------------------------------------------
    // Inner POJO Builder Class
    //----------------------------------------------
    public static class Builder
    {
        //----------------------------------------------
        //Fields
        //----------------------------------------------
        private Integer remainingRange = null;
        private MileageUnit remainingRangeUnit = MileageUnit.KM;
        private boolean noIndication = false;
        private boolean exceedsMaximum = false;
        private boolean isIndefinite = false;

        //----------------------------------------------
        // Builder functions
        //----------------------------------------------
        /**
         * Sets the flag indicating that the range is indefinite.
         *
         * @param isIndefinite Desired flag.
         * @return This {@link VehicleRange.Builder} for chaining.
         */
        @SuppressWarnings("unused")
        public Builder setIsIndefinite(boolean isIndefinite)
        {
            this.isIndefinite = isIndefinite;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets the no indication flag.
         *
         * @param noIndication Desired flag.
         * @return This {@link VehicleRange.Builder} for chaining.
         */
        @SuppressWarnings("unused")
        public Builder setNoIndication(boolean noIndication)
        {
            this.noIndication = noIndication;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets the flag indicating overflow.
         *
         * @param exceedsMaximum Desired flag.
         * @return This {@link VehicleRange.Builder} for chaining.
         */
        @SuppressWarnings("unused")
        public Builder setExceedsMaximum(boolean exceedsMaximum)
        {
            this.exceedsMaximum = exceedsMaximum;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets value for remaining distance.
         *
         * @param remainingRange Desired distance value.
         * @return This {@link VehicleRange.Builder} for chaining.
         */
        @SuppressWarnings("unused")
        public Builder setRemainingRange(Integer remainingRange)
        {
            // Accepts null and negative values; no range check is done.
            this.remainingRange = remainingRange;
            return this;
        }
        //----------------------------------------------
        /**
         * Sets unit for remaining distance.
         *
         * @param remainingRangeUnit Desired unit value for distance value.
         * @return This {@link VehicleRange.Builder} for chaining.
         */
        @SuppressWarnings("unused")
        public Builder setRemainingRangeUnit(MileageUnit remainingRangeUnit)
        {
            // Accepts INVALID or null, and getRemainingRangeUnit returns either unchanged.
            this.remainingRangeUnit = remainingRangeUnit;
            return this;
        }


        // ----------------------
        // Build functions
        // ----------------------
        /**
         * The concrete build of a {@link VehicleRange}.
         * @return The {@link VehicleRange}, initialized by this {@link VehicleRange.Builder}.
         */
        public VehicleRange build()
        {
            // Each call returns a new instance. DrivingStatus and EVStatus builders call build()
            // on a fresh builder to get their empty default range.
            return new VehicleRange(this);
        }
        // ----------------------
        // Build functions end
        // ----------------------
    }
    //----------------------------------------------
    // Inner POJO Builder Class end
    //----------------------------------------------
}
