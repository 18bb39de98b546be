/*
 * Immutable snapshot of vehicle status that groups nine sub-status objects, from air conditioning
 * to walk-away locking, into one value. A CarStatus is made only through its Builder. The Builder
 * starts every part from the default that part's own builder produces, and chained setters let
 * callers replace parts. build() then copies the current references into a new CarStatus. The
 * getters hand back the stored references unchanged, so a CarStatus is only as unchanging as the
 * sub-status objects it holds.
 */
package com.solraria.cosma.honda.carstatus;

import androidx.annotation.Keep;

import com.solraria.cosma.honda.carstatus.aircondition.model.ACFunctionStatus;
import com.solraria.cosma.honda.carstatus.driving.model.DrivingStatus;
import com.solraria.cosma.honda.carstatus.dtc.model.NaeDtcStatus;
import com.solraria.cosma.honda.carstatus.ev.model.EVStatus;
import com.solraria.cosma.honda.carstatus.other.model.OtherCarStatus;
import com.solraria.cosma.honda.carstatus.ptg.model.PtgStatus;
import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.carstatus.walkawaylocking.model.WalkAwayLockingStatus;

@Keep
public class CarStatus {

    /**
     * Each field is final and set once in the constructor with no null check, so a getter can
     * return null if null was passed to the matching Builder setter.
     */
    private final ACFunctionStatus acFunctionStatus;
    private final DrivingStatus drivingStatus;
    private final EVStatus evStatus;
    private final NaeDtcStatus naeDtcStatus;
    private final OtherCarStatus otherStatus;
    private final SecurityStatus securityStatus;
    private final VehicleStatus vehicleStatus;
    private final WalkAwayLockingStatus walkAwayLockingStatus;
    private final PtgStatus ptgStatus;

    /**
     * Protected rather than private, so a subclass can be built from the same Builder. Only
     * references are copied, so changing the Builder afterwards does not affect an instance
     * already built.
     */
    protected CarStatus(Builder builder) {
        this.acFunctionStatus = builder.acFunctionStatus;
        this.drivingStatus = builder.drivingStatus;
        this.evStatus = builder.evStatus;
        this.naeDtcStatus = builder.naeDtcStatus;
        this.otherStatus = builder.otherStatus;
        this.securityStatus = builder.securityStatus;
        this.vehicleStatus = builder.vehicleStatus;
        this.walkAwayLockingStatus = builder.walkAwayLockingStatus;
        this.ptgStatus = builder.ptgStatus;
    }

    public ACFunctionStatus getAcFunctionStatus() {
        return acFunctionStatus;
    }

    public DrivingStatus getDrivingStatus() {
        return drivingStatus;
    }

    public EVStatus getEvStatus() {
        return evStatus;
    }

    public NaeDtcStatus getNaeDtcStatus() {
        return naeDtcStatus;
    }

    public OtherCarStatus getOtherStatus() {
        return otherStatus;
    }

    public PtgStatus getPtgStatus() { return ptgStatus; }

    public SecurityStatus getSecurityStatus() {
        return securityStatus;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    public WalkAwayLockingStatus getWalkAwayLockingStatus() {
        return walkAwayLockingStatus;
    }

    @Keep
    public static class Builder {
        private ACFunctionStatus acFunctionStatus;
        private DrivingStatus drivingStatus;
        private EVStatus evStatus;
        private NaeDtcStatus naeDtcStatus;
        private OtherCarStatus otherStatus;
        private PtgStatus ptgStatus;
        private SecurityStatus securityStatus;
        private VehicleStatus vehicleStatus;
        private WalkAwayLockingStatus walkAwayLockingStatus;

        /**
         * Every part is pre-filled here, so new Builder().build() with no setter calls yields each
         * part's default instead of leaving a field unset.
         */
        public Builder() {
            this.acFunctionStatus = new ACFunctionStatus.Builder().build();
            this.drivingStatus = new DrivingStatus.Builder().build();
            this.evStatus = new EVStatus.Builder().build();
            this.naeDtcStatus = new NaeDtcStatus.Builder().build();
            this.otherStatus = new OtherCarStatus.Builder().build();
            this.ptgStatus = new PtgStatus.Builder().build();
            this.securityStatus = new SecurityStatus.Builder().build();
            this.vehicleStatus = new VehicleStatus.Builder().build();
            this.walkAwayLockingStatus = new WalkAwayLockingStatus.Builder().build();
        }

        /**
         * The Builder stays usable after build(). Calling it twice without setters in between
         * gives two CarStatus objects that share the same part instances.
         */
        public CarStatus build() {
            return new CarStatus(this);
        }

        /**
         * Setters do no validation and replace a whole part. To change one value inside a part,
         * build a new part with that part's own Builder and pass it here. Null is accepted and
         * stored as is.
         */
        public Builder setAcFunctionStatus(ACFunctionStatus acFunctionStatus) {
            this.acFunctionStatus = acFunctionStatus;
            return this;
        }

        public Builder setDrivingStatus(DrivingStatus drivingStatus) {
            this.drivingStatus = drivingStatus;
            return this;
        }

        public Builder setEvStatus(EVStatus evStatus) {
            this.evStatus = evStatus;
            return this;
        }

        public Builder setNaeDtcStatus(NaeDtcStatus naeDtcStatus) {
            this.naeDtcStatus = naeDtcStatus;
            return this;
        }

        public Builder setOtherStatus(OtherCarStatus otherStatus) {
            this.otherStatus = otherStatus;
            return this;
        }

        public Builder setPtgStatus(PtgStatus ptgStatus) {
            this.ptgStatus = ptgStatus;
            return this;
        }

        public Builder setSecurityStatus(SecurityStatus securityStatus) {
            this.securityStatus = securityStatus;
            return this;
        }

        public Builder setVehicleStatus(VehicleStatus vehicleStatus) {
            this.vehicleStatus = vehicleStatus;
            return this;
        }

        public Builder setWalkAwayLockingStatus(WalkAwayLockingStatus walkAwayLockingStatus) {
            this.walkAwayLockingStatus = walkAwayLockingStatus;
            return this;
        }

    }
}
