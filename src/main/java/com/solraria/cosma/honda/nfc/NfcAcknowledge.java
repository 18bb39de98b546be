package com.solraria.cosma.honda.nfc;

import androidx.annotation.Keep;

/**
 * Acknowledge-object that is returned within the ACKT-Callback.
 * {@link Type} and {@link Status} provide information of the acknowledged action-event.
 */
@Keep
public class NfcAcknowledge {

    /**
     * Type of acknowledge.
     */
    private final Type ackType;

    /**
     * State of acknowledge.
     */
    private final Status status;

    /**
     * Construct an Acknowledge-Object with the given {@link Builder}.
     *
     * @param builder Builder creating a {@link NfcAcknowledge}.
     */
    private NfcAcknowledge(final Builder builder) {
        // Values are copied, so changing the builder afterwards does not affect this object.
        // Either field stays null if its setter was never called.
        this.ackType = builder.ackType;
        this.status = builder.status;
    }

    /**
     * @return Type of Acknowledge.
     */
    public Type getAckType() {
        return ackType;
    }

    /**
     * @return Status of acknowledged action-event.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Delivers status of NFC-Operation.
     *
     * @return {@code true} if the action was completed successfully.
     */
    public boolean isSuccessful() {
        // A null status gives false, as do TLS_AUTH_FAILED and OPERATION_FAILED.
        return status == Status.OPERATION_SUCCESSFUL;
    }

    /**
     * Indicates type of acknowledge.
     */
    @Keep
    public enum Type {
        /**
         * Acknowledge of an action.
         */
        ACTION((byte) 0x12),

        /**
         * Acknowledge of a start.
         */
        START((byte) 0x13);

        /**
         * Indicates value of Acknowledge-Type in native code.
         */
        private final byte nativeType;

        /**
         * Acknowledge-Type.
         *
         * @param nativeType Value of ACKT-type in native code.
         */
        Type(final byte nativeType) {
            this.nativeType = nativeType;
        }

        /**
         * Returns Type specified in native code.
         *
         * @param nativeType Acknowledge_type specified in native code.
         * @return Type matching native-Type, {@code null} if no matching type was found.
         */
        public static Type fromNative(final byte nativeType) {
            // Linear scan, so native codes must stay unique because the first match wins. Any code
            // other than 0x12 or 0x13 returns null, so callers have to check the result.
            for (final Type type : Type.values()) {
                if (type.nativeType == nativeType) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Indicates if an action was successful.
     */
    @Keep
    public enum Status {

        /**
         * Indicates that an action was aborted because the TLS-authentication of the associated
         * action failed.
         */
        TLS_AUTH_FAILED,

        /**
         * Indicates that the associated operation was completed successfully.
         */
        OPERATION_SUCCESSFUL,

        /**
         * Indicates that the associated operation failed.
         */
        OPERATION_FAILED


    }

    /**
     * Builder creating an Acknowledge-Object.
     */
    public static class Builder {

        /**
         * Status of acknowledged action-event.
         */
        private Status status;

        /**
         * Type of Acknowledge.
         */
        private Type ackType;

        /**
         * @return Constructs a {@link NfcAcknowledge} object.
         */
        public NfcAcknowledge build() {
            // There is no validation here: a builder with nothing set yields an acknowledge whose
            // type and status are both null. The builder is not reset, so it can be reused.
            return new NfcAcknowledge(this);
        }

        /**
         * Sets type of acknowledge.
         * @param ackType Type of acknowledge.
         * @return {@link Builder} for chaining.
         */
        public Builder setAckType(Type ackType) {
            this.ackType = ackType;
            return this;
        }

        /**
         * Sets status of acknowledged action-event.
         * @param status Status of acknowlefed action-event.
         * @return {@link Builder} for chaining.
         */
        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }
    }
}
