package com.solraria.cosma.honda.carstatus.dtc.model;

import androidx.annotation.Keep;

/**
 * Immutable set of diagnostic trouble code flags, each an error code already reduced to a boolean.
 * Values are fixed at build time, and the instance has no setters.
 */
@Keep
public class NaeDtcStatus
{
    // ----------------------
    // Fields
    // ----------------------
    private final boolean dtcBtuNfcAntDisconnect;     //!< BTU                   | NFC Antenna Disconnect - Error code converted into boolean value
    private final boolean dtcNaeNfcIc;                //!< NAE                   | NFC IC - Error code converted into boolean value
    private final boolean dtcNaeCpu;                  //!< NAE                   | CPU - Error code converted into boolean value
    private final boolean dtcNaeNfcAntDisconnect;     //!< NAE                   | NFC Antenna Disconnect - Error code converted into boolean value
    private final boolean dtcNaePCanBus;              //!< NAE                   | P-CAN BUS - Error code converted into boolean value

    // ----------------------
    // Constructor
    // ----------------------

    /**
     * Constructor of NaeDtcStatus class.
     * @param builder Init parameter object of NaeDtcStatus class.
     */
    @SuppressWarnings("WeakerAccess")
    private NaeDtcStatus(Builder builder)
    {
        // Copies primitives, so the instance stays independent of any later changes to the
        // builder.
        dtcBtuNfcAntDisconnect = builder.dtcBtuNfcAntDisconnect;
        dtcNaeNfcIc = builder.dtcNaeNfcIc;
        dtcNaeCpu = builder.dtcNaeCpu;
        dtcNaeNfcAntDisconnect = builder.dtcNaeNfcAntDisconnect;
        dtcNaePCanBus = builder.dtcNaePCanBus;
    }

    // ----------------------
    // Getter functions
    // ----------------------
    /**
     *   <b>BTU:</b> NFC Antenna Disconnect - Error code converted into boolean value.
     */
    public boolean isDtcBtuNfcAntDisconnect()
    {
        // Returns the flag as it was when the instance was built; true means the corresponding
        // error code was set.
        return dtcBtuNfcAntDisconnect;
    }

    /**
     * <b>NAE:</b> CPU - Error code converted into boolean value.
     */
    public boolean isDtcNaeCpu()
    {
        return dtcNaeCpu;
    }

    /**
     * <b>NAE:</b> NFC Antenna Disconnect - Error code converted into boolean value.
     */
    public boolean isDtcNaeNfcAntDisconnect()
    {
        return dtcNaeNfcAntDisconnect;
    }

    /**
     * <b>NAE:</b> NFC IC - Error code converted into boolean value.
     */
    public boolean isDtcNaeNfcIc()
    {
        return dtcNaeNfcIc;
    }

    /**
     * <b>NAE:</b> P-CAN BUS - Error code converted into boolean value.
     */
    public boolean isDtcNaePCanBus()
    {
        return dtcNaePCanBus;
    }

    // ----------------------
    // Inner POJO Builder Class
    // ----------------------
    @SuppressWarnings("WeakerAccess")
    public static class Builder
    {
        /**
         * Unset flags stay false, so a flag that was never reported reads the same as no error.
         */
        private boolean dtcBtuNfcAntDisconnect;       //!< BTU                   | NFC Antenna Disconnect - Error code converted into boolean value
        private boolean dtcNaeNfcIc;                  //!< NAE                   | NFC IC - Error code converted into boolean value
        private boolean dtcNaeCpu;                    //!< NAE                   | CPU - Error code converted into boolean value
        private boolean dtcNaeNfcAntDisconnect;       //!< NAE                   | NFC Antenna Disconnect - Error code converted into boolean value
        private boolean dtcNaePCanBus;                //!< NAE                   | P-CAN BUS - Error code converted into boolean value

        // ----------------------
        // Builder functions
        // ----------------------
        /**
         * Sets:
         *   <b>BTU:</b> NFC Antenna Disconnect - Error code converted into boolean value.
         *
         * @param dtcBtuNfcAntDisconnect Flag value which should be set.
         * @return This {@link NaeDtcStatus.Builder} for chaining.
         */
        public Builder setDtcBtuNfcAntDisconnect(final boolean dtcBtuNfcAntDisconnect)
        {
            this.dtcBtuNfcAntDisconnect = dtcBtuNfcAntDisconnect;
            return this;
        }

        /**
         * Sets:
         * <b>NAE:</b> CPU - Error code converted into boolean value.
         *
         * @param dtcNaeCpu Flag value which should be set.
         * @return This {@link NaeDtcStatus.Builder} for chaining.
         */
        public Builder setDtcNaeCpu(final boolean dtcNaeCpu)
        {
            // Setters check no consistency between flags; any combination, including all true, is
            // accepted.
            this.dtcNaeCpu = dtcNaeCpu;
            return this;
        }

        /**
         * Sets:
         * <b>NAE:</b> NFC Antenna Disconnect - Error code converted into boolean value.
         *
         * @param dtcNaeNfcAntDisconnect Flag value which should be set.
         * @return This {@link NaeDtcStatus.Builder} for chaining.
         */
        public Builder setDtcNaeNfcAntDisconnect(final boolean dtcNaeNfcAntDisconnect)
        {
            this.dtcNaeNfcAntDisconnect = dtcNaeNfcAntDisconnect;
            return this;
        }

        /**
         * Sets:
         * <b>NAE:</b> NFC IC - Error code converted into boolean value.
         *
         * @param dtcNaeNfcIc Flag value which should be set.
         * @return This {@link NaeDtcStatus.Builder} for chaining.
         */
        public Builder setDtcNaeNfcIc(final boolean dtcNaeNfcIc)
        {
            this.dtcNaeNfcIc = dtcNaeNfcIc;
            return this;
        }

        /**
         * Sets:
         * <b>NAE:</b> P-CAN BUS - Error code converted into boolean value.
         *
         * @param dtcNaePCanBus Flag value which should be set.
         * @return This {@link NaeDtcStatus.Builder} for chaining.
         */
        public Builder setDtcNaePCanBus(final boolean dtcNaePCanBus)
        {
            this.dtcNaePCanBus = dtcNaePCanBus;
            return this;
        }

        // ----------------------
        // Build function
        // ----------------------
        /**
         * The concrete build of a {@link NaeDtcStatus}.
         *
         * @return The {@link NaeDtcStatus}, initialized by this {@link NaeDtcStatus.Builder}.
         */
        public NaeDtcStatus build()
        {
            // May be called repeatedly; each call snapshots the flags set so far, and the builder
            // keeps its state for further builds.
            return new NaeDtcStatus(this);
        }
    }
}
