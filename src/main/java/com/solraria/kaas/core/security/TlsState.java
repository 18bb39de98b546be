/*
 * Immutable snapshot of a secured session's status, pairing a session state with an alert level
 * and an alert description. Instances come only from build, which stores the three values as
 * given. equals and hashCode compare all three, so snapshots with the same values are
 * interchangeable as map keys. Each nested enum carries an integer code and a valueOf(int) lookup
 * that falls back to a chosen constant for unknown codes, and its toString turns a constant into
 * readable text. The snapshot's own toString adds alert details only when the session is closed.
 */
package com.solraria.kaas.core.security;

import androidx.annotation.Keep;

import java.util.Objects;

/**
 * Class to be used by the security service implementor to give the status of a
 * secured session.
 * <p>
 * The status is built with its level, its description.
 */
@Keep
public final class TlsState {
    /**
     * Reported session state; getStatus returns it, and toString uses it to decide whether the
     * alert details are printed.
     */
    private final SessionState state;
    /**
     * Level and description are printed by toString only for CLOSED, but equals and hashCode
     * always take them into account.
     */
    private final AlertLevel level;
    private final AlertDescription description;

    /**
     * Private, so build is the only public way to create an instance; no argument is checked for
     * null here.
     */
    private TlsState(SessionState state, AlertLevel level, AlertDescription description) {
        this.state = state;
        this.level = level;
        this.description = description;
    }

    /**
     * API to build a instance.
     *
     * @param state       the session state
     * @param level       the alert level
     * @param description the alert description
     * @return the TlsState instance
     */
    public static TlsState build(
            final SessionState state,
            final AlertLevel level,
            final AlertDescription description) {
        return new TlsState(state, level, description);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Uses an exact class comparison rather than instanceof; because the class is final, both
        // give the same outcome.
        if (obj == null || TlsState.class != obj.getClass()) {
            return false;
        }

        final TlsState other = (TlsState) obj;
        // Compares all three fields; enum equals is reference equality, so each field must hold
        // the very same constant.
        return this.state.equals(other.state)
                && this.level.equals(other.level)
                && this.description.equals(other.description);
    }

    public final AlertDescription getDescription() {
        return this.description;
    }

    public final AlertLevel getLevel() {
        return this.level;
    }

    public final SessionState getStatus() {
        return this.state;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal snapshots always produce
        // equal hash codes.
        return Objects.hash(this.state,
                this.level,
                this.description);
    }

    @Override
    public final String toString() {
        String output = String.format("TLS session state : %s", this.state.toString());
        // Example: CLOSED, FATAL, HANDSHAKE_FAILURE gives "TLS session state : Closed - Alert
        // level: Fatal - Alert description: Handshake failure", while OPEN stops at "TLS session
        // state : Open".
        if (SessionState.CLOSED.equals(state)) {
            output = String.format("%s - Alert level: %s - Alert description: %s",
                    output,
                    this.level.toString(),
                    this.description.toString());
        }
        return output;
    }

    /**
     * State of the TLS session.
     */
    @Keep
    public enum SessionState {

        /**
         * AN available encrypted session is waiting to serve data.
         */
        OPEN(1),
        /**
         * A secured session is on going with underlying stack.
         */
        HANDSHAKE_ON_GOING(2),
        /**
         * The session is closed by underlying stack, no data is available.
         */
        CLOSED(3);

        /**
         * Boxed integer code of the constant; valueOf(int) unboxes it to compare it with the
         * requested int.
         */
        Integer value;

        SessionState(Integer value) {
            this.value = value;
        }

        /**
         * The enum as a an integer.
         *
         * @return the integer value
         */
        public final int value() {
            // Unboxes the stored code, e.g. HANDSHAKE_ON_GOING gives 2.
            return this.value;
        }

        /**
         * Helper to convert an int to the equivalent enum.
         *
         * @param value the int value
         * @return the SessionState
         */
        public static SessionState valueOf(int value) {
            // Overloads the compiler-generated valueOf(String) with a linear search over the codes
            // 1 to 3.
            for (SessionState level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            // Any other code, for example 0 or 7, maps to CLOSED instead of throwing.
            return CLOSED;
        }

        public final boolean isOpen() {
            // True only for OPEN; HANDSHAKE_ON_GOING and CLOSED both give false.
            return this.value == OPEN.value;
        }

        @Override
        public final String toString() {
            String output;
            // Looks the constant up again by its own code; the codes are distinct, so this yields
            // this same constant.
            switch (SessionState.valueOf(this.value)) {
                case OPEN:
                    output = "Open";
                    break;
                case HANDSHAKE_ON_GOING:
                    output = "Handshake on going";
                    break;
                case CLOSED:
                    output = "Closed";
                    break;
                default:
                    // Reached only if a constant is added without a matching case here.
                    output = "Unknown";
                    break;
            }

            return output;
        }

    }

    /**
     * TlsAlert level.
     */
    @Keep
    public enum AlertLevel {
        /**
         * Codes 1, 2 and -1; NO_LEVEL is also the result for any unmatched code in valueOf.
         */
        WARNING(1),
        FATAL(2),
        NO_LEVEL(-1);

        Integer value;

        AlertLevel(Integer value) {
            this.value = value;
        }

        /**
         * The enum as a an integer.
         *
         * @return the integer value
         */
        public final int value() {
            return this.value;
        }

        /**
         * Helper to convert an int to the equivalent enum.
         *
         * @param value the int value
         * @return the AlertLevel
         */
        public static AlertLevel valueOf(int value) {
            for (AlertLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            // Unmatched codes, e.g. 0 or 3, map to NO_LEVEL rather than throwing.
            return NO_LEVEL;
        }

        @Override
        public final String toString() {
            String output;
            // Same round trip through valueOf as in SessionState.toString; each constant prints
            // its own label.
            switch (AlertLevel.valueOf(this.value)) {
                case WARNING:
                    output = "Warning";
                    break;
                case FATAL:
                    output = "Fatal";
                    break;
                case NO_LEVEL:
                    output = "No level";
                    break;
                default:
                    output = "Unknown";
                    break;
            }

            return output;
        }
    }

    /**
     * Description of the error.
     */
    @Keep
    public enum AlertDescription {
        /**
         * Each description has a distinct code, which valueOf(int) relies on; NO_DESCRIPTION uses
         * -1 and is also the fallback for unmatched codes.
         */
        CLOSE_NOTIFY(0),
        UNEXPECTED_MESSAGE(10),
        BAD_RECORD_MAC(20),
        DECRYPTION_FAILED(21),
        RECORD_OVERFLOW(22),
        DECOMPRESSION_FAILURE(30),
        HANDSHAKE_FAILURE(40),
        NO_CERTIFICATE(41),
        BAD_CERTIFICATE(42),
        UNSUPPORTED_CERTIFICATE(43),
        CERTIFICATE_REVOKED(44),
        CERTIFICATE_EXPIRED(45),
        CERTIFICATE_UNKNOWN(46),
        ILLEGAL_PARAMETER(47),
        UNKNOWN_CA(48),
        ACCESS_DENIED(49),
        DECODE_ERROR(50),
        DECRYPT_ERROR(51),
        EXPORT_RESTRICTION(60),
        PROTOCOL_VERSION(70),
        INSUFFICIENT_SECURITY(71),
        INTERNAL_ERROR(80),
        USER_CANCELLED(90),
        NO_RENEGOTIATION(100),
        NO_DESCRIPTION(-1);

        Integer value;

        AlertDescription(Integer value) {
            this.value = value;
        }

        /**
         * Helper to convert an int to the equivalent enum.
         *
         * @param value the int value
         * @return the AlertDescription
         */
        public static AlertDescription valueOf(int value) {
            // Linear scan of all constants, e.g. 42 returns BAD_CERTIFICATE and 43 returns
            // UNSUPPORTED_CERTIFICATE.
            for (AlertDescription level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            // A code with no constant, such as 11, gives NO_DESCRIPTION instead of an exception.
            return NO_DESCRIPTION;
        }

        @Override
        public final String toString() {
            String output;
            // Maps each constant to a sentence-case form of its name, e.g. UNKNOWN_CA prints
            // "Unknown ca".
            switch (AlertDescription.valueOf(this.value)) {
                case CLOSE_NOTIFY:
                    output = "Close notify";
                    break;
                case UNEXPECTED_MESSAGE:
                    output = "Unexpected message";
                    break;
                case BAD_RECORD_MAC:
                    output = "Bad record mac";
                    break;
                case DECRYPTION_FAILED:
                    output = "Decryption failed";
                    break;
                case RECORD_OVERFLOW:
                    output = "Record overflow";
                    break;
                case DECOMPRESSION_FAILURE:
                    output = "Decompression failure";
                    break;
                case HANDSHAKE_FAILURE:
                    output = "Handshake failure";
                    break;
                case NO_CERTIFICATE:
                    output = "No certificate";
                    break;
                case BAD_CERTIFICATE:
                    output = "Bad certificate";
                    break;
                case UNSUPPORTED_CERTIFICATE:
                    output = "Unsupported certificate";
                    break;
                case CERTIFICATE_REVOKED:
                    output = "Certificate revoked";
                    break;
                case CERTIFICATE_EXPIRED:
                    output = "Certificate expired";
                    break;
                case CERTIFICATE_UNKNOWN:
                    output = "Certificate unknown";
                    break;
                case ILLEGAL_PARAMETER:
                    output = "Illegal parameter";
                    break;
                case UNKNOWN_CA:
                    output = "Unknown ca";
                    break;
                case ACCESS_DENIED:
                    output = "Access denied";
                    break;
                case DECODE_ERROR:
                    output = "Decode error";
                    break;
                case DECRYPT_ERROR:
                    output = "Decrypt error";
                    break;
                case EXPORT_RESTRICTION:
                    output = "Export restriction";
                    break;
                case PROTOCOL_VERSION:
                    output = "Protocol version";
                    break;
                case INSUFFICIENT_SECURITY:
                    output = "Insufficient security";
                    break;
                case INTERNAL_ERROR:
                    output = "Internal error";
                    break;
                case USER_CANCELLED:
                    output = "User cancelled";
                    break;
                case NO_RENEGOTIATION:
                    output = "No renegotiation";
                    break;
                case NO_DESCRIPTION:
                    output = "No description";
                    break;
                default:
                    // A newly added constant without its own case falls here and prints "Unknown".
                    output = "Unknown";
                    break;
            }
            return output;
        }
    }

}
