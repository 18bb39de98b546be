/*
 * Carries one key status for a vehicle. The two-argument constructor decodes the status through
 * KeyStatus.fromCode, and setOperation decodes through Operation.fromCode, while every other
 * setter stores its int as given. vehicleId and keyStatus have no setters, so they are fixed once
 * the object is built.
 */
package com.solraria.cosma.core.rtcsync;

/**
 * Mutable vehicle key status. -1 and UNKNOWN mark fields that were never set.
 */
public final class VehicleStatus {
    private KeyStatus keyStatus;
    private int vehicleId;
    private Operation operation;
    /**
     * Setters accept any int, so a field set to -1 can't be told apart from one never set.
     */
    private int flags;
    private int count;
    private int revision;
    private int sequence;

    /**
     * Fields are reset to sentinels first, then vehicleId and keyStatus are set. An unmatched
     * status makes keyStatus null, not UNKNOWN.
     */
    public VehicleStatus(final int vehicleId, int status) {
        this.vehicleId = -1;
        this.keyStatus = KeyStatus.UNKNOWN;
        this.sequence = -1;
        this.flags = -1;
        this.revision = -1;
        this.operation = Operation.UNKNOWN;
        this.count = -1;
        this.vehicleId = vehicleId;
        this.keyStatus = KeyStatus.fromCode(status);
    }

    /**
     * Leaves every field at its sentinel; keyStatus and vehicleId keep these values for the
     * object's life.
     */
    public VehicleStatus() {
        this.vehicleId = -1;
        this.keyStatus = KeyStatus.UNKNOWN;
        this.sequence = -1;
        this.flags = -1;
        this.revision = -1;
        this.operation = Operation.UNKNOWN;
        this.count = -1;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    /**
     * May return null after an unmatched status code, so callers must check for null before
     * calling isOk or isObsolete on it.
     */
    public final KeyStatus getKeyStatus() {
        return this.keyStatus;
    }

    public final void setRevision(final int revision) {
        this.revision = revision;
    }

    public final int getVehicleId() {
        return this.vehicleId;
    }

    public final void setFlags(final int flags) {
        this.flags = flags;
    }

    public final Operation getOperation() {
        return this.operation;
    }

    public final void setCount(final int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * An unmatched code stores null, not UNKNOWN.
     */
    public final void setOperation(final int operation) {
        this.operation = Operation.fromCode(operation);
    }

    public final int getFlags() {
        return this.flags;
    }

    public final int getRevision() {
        return this.revision;
    }


    public enum KeyStatus {
        /**
         * Codes are bytes compared with an int, so fromCode(3) gives OBSOLETE and fromCode(-1)
         * gives UNKNOWN, while fromCode(255) matches nothing.
         */
        OK((byte) 1), KO((byte) 2), OBSOLETE((byte) 3), UNKNOWN((byte) -1);

        private final byte code;

        public final boolean isObsolete() {
            return KeyStatus.OBSOLETE.equals(this);
        }

        public final boolean isOk() {
            return KeyStatus.OK.equals(this);
        }

        KeyStatus(byte code) {
            this.code = code;
        }

        /**
         * Returns null when no code matches.
         */
        static KeyStatus fromCode(int refactored) {
            // Scans values() in declaration order and returns the first match; the codes are
            // distinct, so at most one can match.
            for (KeyStatus operateType : KeyStatus.values()) {
                if (operateType.code == refactored) {
                    return operateType;
                }
            }
            return null;
        }
    }

    public enum Operation {
        /**
         * (byte) 0xAA is stored as -86 and (byte) 0xBB as -69, and fromCode compares these signed
         * values with its int argument.
         */
        STORE((byte) 0), REVOKE((byte) 1), INVALID((byte) 0xAA), HSM_FULL((byte) 0xBB), UNKNOWN((byte) -1);

        private final byte code;

        public final boolean isStore() {
            return Operation.STORE.equals(this) || Operation.STORE.equals(this);
        }

        Operation(byte code) {
            this.code = code;
        }

        /**
         * Returns null when no code matches.
         */
        static Operation fromCode(int refactored) {
            for (Operation operateType : Operation.values()) {
                if (operateType.code == refactored) {
                    return operateType;
                }
            }
            return null;
        }
    }
}
