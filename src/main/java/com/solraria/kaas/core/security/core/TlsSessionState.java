/*
 * Immutable snapshot of a TLS session as three enums: connection state, alert level and alert
 * description. JniSecurityCore builds it from three native ints through each enum's fromCode. An
 * unrecognized number therefore becomes NO_LEVEL, NO_DESCRIPTION or CLOSED instead of failing or
 * yielding null. Equality and hashing cover all three parts, and toString shows the alert only
 * when the session is closed.
 */
package com.solraria.kaas.core.security.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class TlsSessionState {

    /**
     * NO_LEVEL uses -1 so it cannot collide with the level codes 1 and 2.
     */
    public enum AlertLevel {
        WARNING(0x01),
        FATAL(0x02),
        NO_LEVEL(-1);

        /**
         * Boxed, set once in the constructor and unboxed by getCode.
         */
        @NonNull
        private Integer code;


        AlertLevel(@NonNull final Integer code) {
            this.code = code;
        }


        public int getCode() {
            return code;
        }

        /**
         * Scans values() in order; a miss such as 0 or 3 falls back to NO_LEVEL, so the result is
         * never null.
         */
        @NonNull
        public static AlertLevel fromCode(final int value) {
            for (final AlertLevel item : AlertLevel.values()) {
                if (item.getCode() == value) {
                    return item;
                }
            }

            return NO_LEVEL;
        }

        /**
         * Goes through fromCode, and because each code is unique this maps every constant to its
         * own label.
         */
        @Override @NonNull
        public String toString() {
            switch (AlertLevel.fromCode(code)) {
                case WARNING:
                    return "Warning";
                case FATAL:
                    return "Fatal";
                case NO_LEVEL:
                    return "No level";

                default:
                    return "Unknown";
            }
        }
    }

    /**
     * Codes match the description ints delivered by the native session callback, and
     * NO_DESCRIPTION uses -1 as the empty value.
     */
    public enum AlertDescription {
        CLOSE_NOTIFY(0x00),
        UNEXPECTED_MESSAGE(0x0A),
        BAD_RECORD_MAC(0x14),
        DECRYPTION_FAILED(0x15),
        RECORD_OVERFLOW(0x16),
        DECOMPRESSION_FAILURE(0x1E),
        HANDSHAKE_FAILURE(0x28),
        NO_CERTIFICATE(0x29),
        BAD_CERTIFICATE(0x2A),
        UNSUPPORTED_CERTIFICATE(0x2B),
        CERTIFICATE_REVOKED(0x2C),
        CERTIFICATE_EXPIRED(0x2D),
        CERTIFICATE_UNKNOWN(0x2E),
        ILLEGAL_PARAMETER(0x2F),
        UNKNOWN_CA(0x30),
        ACCESS_DENIED(0x31),
        DECODE_ERROR(0x32),
        DECRYPT_ERROR(0x33),
        EXPORT_RESTRICTION(0x3C),
        PROTOCOL_VERSION(0x46),
        INSUFFICIENT_SECURITY(0x47),
        INTERNAL_ERROR(0x50),
        USER_CANCELLED(0x5A),
        NO_RENEGOTIATION(0x64),
        NO_DESCRIPTION(-1);

        @NonNull
        private Integer code;

        AlertDescription(@NonNull final Integer code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * 0x28 returns HANDSHAKE_FAILURE, while an unlisted number such as 0x01 returns
         * NO_DESCRIPTION rather than null.
         */
        @NonNull
        public static AlertDescription fromCode(final int value) {
            for (final AlertDescription item : AlertDescription.values()) {
                if (item.getCode() == value) {
                    return item;
                }
            }

            return NO_DESCRIPTION;
        }

        @Override
        @NonNull
        public String toString() {
            switch (fromCode(code)) {
                case CLOSE_NOTIFY:
                    return "Close notify";

                case UNEXPECTED_MESSAGE:
                    return "Unexpected message";

                case BAD_RECORD_MAC:
                    return "Bad record mac";

                case DECRYPTION_FAILED:
                    return "Decryption failed";

                case RECORD_OVERFLOW:
                    return "Record overflow";

                case DECOMPRESSION_FAILURE:
                    return "Decompression failure";

                case HANDSHAKE_FAILURE:
                    return "Handshake failure";

                case NO_CERTIFICATE:
                    return "No certificate";

                case BAD_CERTIFICATE:
                    return "Bad certificate";

                case UNSUPPORTED_CERTIFICATE:
                    return "Unsupported certificate";

                case CERTIFICATE_REVOKED:
                    return "Certificate revoked";

                case CERTIFICATE_EXPIRED:
                    return "Certificate expired";

                case CERTIFICATE_UNKNOWN:
                    return "Certificate unknown";

                case ILLEGAL_PARAMETER:
                    return "Illegal parameter";

                case UNKNOWN_CA:
                    return "Unknown ca";

                case ACCESS_DENIED:
                    return "Access denied";

                case DECODE_ERROR:
                    return "Decode error";

                case DECRYPT_ERROR:
                    return "Decrypt error";

                case EXPORT_RESTRICTION:
                    return "Export restriction";

                case PROTOCOL_VERSION:
                    return "Protocol version";

                case INSUFFICIENT_SECURITY:
                    return "Insufficient security";

                case INTERNAL_ERROR:
                    return "Internal error";

                case USER_CANCELLED:
                    return "User cancelled";

                case NO_RENEGOTIATION:
                    return "No renegotiation";

                case NO_DESCRIPTION:
                    return "No description";

                default:
                    return "Unknown";
            }
        }
    }


    public enum TlsState {
        OPEN(0x01),
        HANDSHAKE_ON_GOING(0x02),
        CLOSED(0x03);

        @NonNull
        private Integer code;


        TlsState(@NonNull final Integer code) {
            this.code = code;
        }


        public int getCode() {
            return code;
        }

        /**
         * Unlike the other lookups, this switches on literals: 1 is OPEN, 2 is HANDSHAKE_ON_GOING,
         * and everything else is CLOSED, including 3, 0 and negative numbers.
         */
        @NonNull
        public static TlsState fromCode(final int value) {
            switch (value) {
                case 1:
                    return OPEN;
                case 2:
                    return HANDSHAKE_ON_GOING;

                default:
                    return CLOSED;
            }
        }

        @Override
        @NonNull
        public String toString() {
            switch (fromCode(code)) {
                case OPEN:
                    return "Open";
                case HANDSHAKE_ON_GOING:
                    return "Handshake on going";
                case CLOSED:
                    return "Closed";

                default:
                    return "Unknown";
            }
        }
    }


    @NonNull private final TlsState state;
    @NonNull private final AlertLevel level;
    @NonNull private final AlertDescription description;


    /**
     * Performs no validation; callers supply all three parts, as jniSessionStatusCallback does
     * through the fromCode lookups.
     */
    @NonNull public static TlsSessionState of(
            @NonNull final TlsState state,
            @NonNull final AlertLevel level,
            @NonNull final AlertDescription description) {
        return new TlsSessionState(state, level, description);
    }


    private TlsSessionState(
            @NonNull final TlsState state,
            @NonNull final AlertLevel level,
            @NonNull final AlertDescription description
    ) {
        this.state = state;
        this.level = level;
        this.description = description;
    }


    @NonNull
    public AlertLevel getLevel() {
        return level;
    }

    @NonNull
    public AlertDescription getDescription() {
        return description;
    }

    @NonNull
    public TlsState getState() {
        return state;
    }


    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Enum equality is identity, so two snapshots match only when all three constants are the
        // same.
        final TlsSessionState that = (TlsSessionState) o;
        return state.equals(that.state) &&
                level.equals(that.level) &&
                description.equals(that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, level, description);
    }

    @NonNull
    @Override
    public String toString() {
        // CLOSED with FATAL and BAD_CERTIFICATE gives "TLS session state : Closed - Alert level:
        // Fatal - Alert description: Bad certificate", while OPEN gives just "TLS session state :
        // Open" whatever its alert fields hold.
        final String state = String.format("TLS session state : %s", this.state.toString());
        return TlsState.CLOSED.equals(this.state) ?
                String.format(
                        "%s - Alert level: %s - Alert description: %s",
                        state,
                        this.level.toString(),
                        this.description.toString()
                ) :
                state
        ;
    }
}
