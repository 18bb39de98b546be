/*
 * Immutable air-conditioning status made of nine values: current operation, interior and outside
 * temperature, two defroster settings, remote run state and durations, and a ResSetting5 group. It
 * is created only through the nested Builder. The Builder constructor seeds seven values with an
 * INVALID constant or a default-built part. Chained setters overwrite them before build() copies
 * every reference into the final fields. CarStatus.Builder uses this Builder with no setters to
 * get its default air-conditioning part.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public class ACFunctionStatus {

    private final DefrosterSetting autoDefrosterSetting;
    private final Operation currentOperation;
    private final InteriorTemperature interiorTemperature;
    private final DefrosterSetting manualDefrosterSetting;
    private final OutsideTemperature outsideTemperature;
    private final RemoteOperationStatus remoteOperationStatus;
    private final RemoteRuntime remoteRuntime;
    private final RemoteRuntimeExtension remoteRuntimeExtension;
    private final ResSetting5 resSetting5;

    private ACFunctionStatus(Builder builder) {
        this.interiorTemperature = builder.interiorTemperature;
        this.remoteOperationStatus = builder.remoteOperationStatus;
        this.remoteRuntime = builder.remoteRuntime;
        this.remoteRuntimeExtension = builder.remoteRuntimeExtension;
        this.currentOperation = builder.currentOperation;
        this.outsideTemperature = builder.outsideTemperature;
        this.autoDefrosterSetting = builder.autoDefrosterSetting;
        this.manualDefrosterSetting = builder.manualDefrosterSetting;
        this.resSetting5 = builder.resSetting5;
    }

    public DefrosterSetting getAutoDefrosterSetting() {
        return autoDefrosterSetting;
    }

    public Operation getCurrentOperation() {
        return currentOperation;
    }

    public InteriorTemperature getInteriorTemperature() {
        return interiorTemperature;
    }

    public DefrosterSetting getManualDefrosterSetting() {
        return manualDefrosterSetting;
    }

    public OutsideTemperature getOutsideTemperature() {
        return outsideTemperature;
    }

    public RemoteOperationStatus getRemoteOperationStatus() {
        return remoteOperationStatus;
    }

    public RemoteRuntime getRemoteRuntime() {
        return remoteRuntime;
    }

    public RemoteRuntimeExtension getRemoteRuntimeExtension() {
        return remoteRuntimeExtension;
    }

    public ResSetting5 getResSetting5() { return resSetting5; }

    public static class Builder {
        private DefrosterSetting autoDefrosterSetting;
        private Operation currentOperation;
        private InteriorTemperature interiorTemperature;
        private DefrosterSetting manualDefrosterSetting;
        private OutsideTemperature outsideTemperature;
        private RemoteOperationStatus remoteOperationStatus;
        private RemoteRuntime remoteRuntime;
        private RemoteRuntimeExtension remoteRuntimeExtension;
        private ResSetting5 resSetting5;

        /**
         * The two defroster settings are the only fields not seeded here, so their getters return
         * null unless setAutoDefrosterSetting or setManualDefrosterSetting is called.
         * DefrosterSetting has no INVALID constant.
         */
        public Builder() {
            // The default Operation has INVALID control mode, fan state and operation mode with a
            // 0 Celsius setpoint, so check the modes before trusting its temperature.
            this.currentOperation = new Operation.Builder().build();
            this.interiorTemperature = new InteriorTemperature.Builder().build();
            this.outsideTemperature = new OutsideTemperature.Builder().build();
            // The three remote values default to INVALID, the same constant each enum's fromByte
            // returns for an unknown byte, so an unset value and an unrecognized one look
            // identical.
            this.remoteOperationStatus = RemoteOperationStatus.INVALID;
            this.remoteRuntime = RemoteRuntime.INVALID;
            this.remoteRuntimeExtension = RemoteRuntimeExtension.INVALID;
            this.resSetting5 = new ResSetting5.Builder().build();
        }

        /**
         * build() can be called more than once. Each result shares the part instances the Builder
         * holds at that moment.
         */
        public ACFunctionStatus build() {
            return new ACFunctionStatus(this);
        }

        /**
         * Accepts null, which DefrosterSetting.fromByte returns for any byte other than 0, 1 and
         * 2. The value is stored without checks.
         */
        public Builder setAutoDefrosterSetting(DefrosterSetting autoDefrosterSetting) {
            this.autoDefrosterSetting = autoDefrosterSetting;
            return this;
        }

        public Builder setCurrentOperation(Operation currentOperation) {
            this.currentOperation = currentOperation;
            return this;
        }

        public Builder setInteriorTemperature(InteriorTemperature interiorTemperature) {
            this.interiorTemperature = interiorTemperature;
            return this;
        }

        public Builder setManualDefrosterSetting(DefrosterSetting manualDefrosterSetting) {
            this.manualDefrosterSetting = manualDefrosterSetting;
            return this;
        }

        public Builder setOutsideTemperature(OutsideTemperature outsideTemperature) {
            this.outsideTemperature = outsideTemperature;
            return this;
        }

        public Builder setRemoteOperationStatus(RemoteOperationStatus remoteOperationStatus) {
            this.remoteOperationStatus = remoteOperationStatus;
            return this;
        }

        public Builder setRemoteRuntime(RemoteRuntime remoteRuntime) {
            this.remoteRuntime = remoteRuntime;
            return this;
        }

        public Builder setRemoteRuntimeExtension(RemoteRuntimeExtension remoteRuntimeExtension) {
            this.remoteRuntimeExtension = remoteRuntimeExtension;
            return this;
        }

        public Builder setResSetting5(ResSetting5 resSetting5) {
            this.resSetting5 = resSetting5;
            return this;
        }
    }
}
