package com.ibm.security.verifysdk;

import android.content.Context;

/**
 * Defines a set of error codes with a short description.
 */
public enum ErrorCode {
    // 10000 reserved for generic errors
    GENERAL__GROUP(10000, "Generic error group"),
    /**
     * Codes are grouped by their leading digit: 1 general, 2 network, 3 authentication, 4
     * registration, 5 enrolment, 7 transaction. Gaps within a group are allowed.
     */
    GENERAL_NO_ERROR(10001, "No error"),
    GENERAL_ANY_ERROR(10002, "Indicates an error but no details provided"),

    GENERAL_PARAMETER_IS_NULL(10003, "Parameter is null"),
    /**
     * Descriptions containing %1$s are positional format patterns that expect one argument.
     */
    GENERAL_PARAMETER_OUT_OF_RANGE(10004, "Parameter '%1$s' is out of range"),
    GENERAL_CREATE_JSON_ERROR(10005, "The creation of a JSON object failed"),
    GENERAL_UNSUPPORTED_OPERATION(10006, "Unsupported operation: %1$s"),
    GENERAL_UNABLE_TO_SERIALIZE(10007, "Unable to serialize"),
    GENERAL_INVALID_ARGUMENT(10008, "%1$s"),

    // 20000 reserved for network errors
    NETWORK_IO_ERROR(20002, "IO Error"),
    NETWORK_INVALID_URL(20003, "Failed to create a valid url from %1$s"),

    // 30000 reserved for Authentication errors
    AUTHENTICATION_OAUTHTOKEN_DATA_MISSING(30004, "Invalid or missing OAuth token data received"),
    AUTHENTICATION_FAILED_TO_SERIALIZE_TO_JSON(30005, "Failed to serialize to JSON"),
    AUTHENTICATION_UNABLE_TO_PARSE(30006, "The data is incomplete and can not be parsed"),
    AUTHENTICATION_DATA_HAS_ERROR(30007, "%1$s"),

    REGISTRATION_MISSING_OAUTH_DATA(40001, "Missing OAuth token data"),
    REGISTRATION_INVALID_JSON_FORMAT(40002, "The JSON data is invalid or not in the correct format"),
    REGISTRATION_DATA_HAS_ERROR(40004, "%1$s"),
    REGISTRATION_UNABLE_TO_PARSE(40005, "The data can not be parsed"),
    REGISTRATION_UNKNOWN_QR_SCAN_RESULT(40006, "Unknown QR scan result"),
    REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED(40007, "Authenticator removal failed"),

    // 50000 reserved for enrollment errors
    ENROLMENT_UNABLE_TO_PARSE(50004, "The data is incomplete and can not be parsed"),
    ENROLMENT_FAILED_TO_SERIALIZE_TO_JSON(50008, "Failed to serialize to JSON"),
    ENROLMENT_SERVER_RETURNED_HTTP_ERROR(50011, "Server returned HTTP code: %1$s"),
    ENROLMENT_INVALID_DATA_RESPONSE(50012, "Invalid data response"),
    ENROLMENT_METHOD_FAILURE(50013, "Enrollment failed"),

    ENROLMENT_KEYPAIR_NOT_FOUND(50014, "Key pair '%1$s' not found"),
    ENROLMENT_KEYPAIR_NOT_GENERATED(50015, "Key pair '%1$s' not generated"),
    ENROLMENT_NO_AUTHMETHODS_AVAILABLE(50016, "No authentication methods available"),

    // 70000 reserved for transaction
    TRANSACTION_UNABLE_TO_PARSE(70001, "The data is incomplete and can not be parsed"),
    TRANSACTION_DATA_HAS_ERROR(70004, "%1$s"),
    ;

    // error code properties
    private final int code;
    private final String description;

    // cache the context to avoid looking it up on every getDescription() call
    private Context context;

    /**
     * Creates a new {@code ErrorCode}.
     *
     * @param code        int
     * @param description Description.
     */
    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Returns the code.
     *
     * @return The code.
     */
    public final int getCode() {
        return code;
    }

    /**
     * Returns the default description.
     * <p>
     * <b>Note:</b> use {@link #getDescription()} to localise the error message.
     *
     * @return The default description.
     */
    public final String getDefaultDescription() {
        return this.description;
    }

    /**
     * Returns a localised description.
     *
     * @return The description.
     */
    public final String getDescription() {

        // Only the IllegalStateException from a missing context falls back to the default
        // description.
        try {
            // look-up error code description
            if (context == null) {
                // Each enum constant is shared process-wide, so the first context obtained is
                // cached and reused by every later call.
                context = ContextHelper.sharedInstance().getContext();
            }

            // The resource name is built from the numeric code, e.g. 10003 looks up
            // @string/error_code_10003 in the app's package.
            final int resourceId = context.getResources().getIdentifier("string/error_code_" + code, null, context.getPackageName());
            return context.getString(resourceId);
        } catch (IllegalStateException e) {
            // no context available, so resort to the default description
            return description;
        }
    }

    /**
     * Returns a string representation of this error code.
     *
     * @return A string representation of this error code.
     */
    @Override
    public final String toString() {
        // For example "10003: Parameter is null" when no localised string is available.
        return this.code + ": " + this.getDescription();
    }
}
