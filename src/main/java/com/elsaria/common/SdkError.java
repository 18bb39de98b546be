/*
 * Lists the kinds of SDK failure, each with a fixed readable text. describe joins that text with
 * the message of a causing Throwable, and toErrorCode maps a Throwable to one of two code strings.
 */
package com.elsaria.common;

import com.solraria.cosma.core.exception.UnauthorizedException;

/**
 * SdkError describes most of the possible errors that can be triggered by the SDK.
 */
public enum SdkError {
    SDK_TRANSLATION_LIB_("SDK Translation Lib Error"),
    INITIALIZE_FAILED("SDK was not initialized"),
    OPEN_SESSION_FAILED("Open session failed"),
    SESSION_TOKEN_NULL("Session token is null"),
    CLOSE_SESSION_FAILED("Close session failed"),
    VIRTUAL_KEYS_NULL("Virtual keys are null"),
    VIRTUAL_KEYS_EMPTY("Virtual keys are empty"),
    ACCESS_DEVICE_TOKEN_NULL("Access device token is null"),
    IS_SESSION_OPENED_FAILED("Is session opened failed"),
    PROVIDING_PUSH_MESSAGE_FAILED("Providing PushMessage failed."),
    UPDATE_PUSH_TOKEN_FAILED("Updating the Pushtoken failed."),
    STOP_ADVERTISING_FAILED("Stop advertising is failed"),
    VEHICLE_WARNINGS_FAILED("Vehicle Warnings is failed"),
    RKECOMMAND_FAILED("RKECommand is failed"),
    RKECOMMAND_NULL("RKECommand is null"),
    PIN_INPUT_DISMISSED_EVENT_FAILED("Pin input dismissed event is failed"),
    PIN_INPUT_REQUIRED_EVENT_FAILED("Pin input required event is failed"),
    SEND_PIN_FAILED("Send pin process is failed"),
    PIN_NULL("Pin is null"),
    ERROR_EVENT_FAILED("Error handling process is failed"),
    CONNECTION_STATUS_EVENT_FAILED("Connection status is failed"),
    ANSBACK_ON_FAILED("Ansback start process is failed"),
    ANSBACK_OFF_FAILED("Ansback stop process is failed"),
    START_ADVERTISING_FAILED("Start advertising is failed"),
    SET_WARNING_TIMER_FAILED("Set the vehicle warning timer value operation was failed"),
    GET_WARNING_TIMER_FAILED("Get the vehicle warning timer value operation was failed"),
    NFC_STATUS_RESPONSE_FAILED("NFC status response operation is failed"),
    CAR_STATUS_FAILED("Car status request is failed"),
    IS_IGNORE_NFC_MESSAGES_FAILED("Is ignore NFC messages failed"),
    IGNORE_NFC_MESSAGES_FAILED("Ignore NFC requests are failed"),
    IS_IGNORE_NFC_MESSAGES_WHEN_LOCKED_FAILED("Is ignore NFC messages when locked failed"),
    IGNORE_NFC_MESSAGES_WHEN_LOCKED_FAILED("Ignore NFC messages when locked failed")

    ;

    /**
     * The fixed text that describe puts at the start of its result.
     */
    private final String readableErrorDescription;

    SdkError(final String readableErrorDescription) {
        this.readableErrorDescription = readableErrorDescription;
    }

    public static String describe(final SdkError sdkError, final Throwable error) {
        // A null kind falls back to SDK_TRANSLATION_LIB_, so the result always starts with some
        // description.
        final SdkError safeError = sdkError != null ? sdkError : SdkError.SDK_TRANSLATION_LIB_;
        final String localErrorDescription = safeError.readableErrorDescription;

        final StringBuilder sb = new StringBuilder(localErrorDescription);

        // With a null error, the result is the bare description.
        if (error != null) {
            // The cause text is appended with no separator, and a cause whose message is null or
            // empty uses its toString instead; for example, RKECOMMAND_NULL with the cause message
            // "timeout" gives "RKECommand is nulltimeout".
            sb.append(
                !StringUtils.isNullOrEmpty(error.getMessage()) ? error.getMessage() : error.toString()
            );
        }

        return sb.toString();
    }

    /**
     * Only an UnauthorizedException, including its subclasses, yields NOT_AUTHORIZED. Every other
     * Throwable, and null, yields VIRTUAL_KEY_FAILED.
     */
    public static String toErrorCode(final Throwable error) {
        if (error instanceof UnauthorizedException) {
            return "NOT_AUTHORIZED";
        }

        return "VIRTUAL_KEY_FAILED";
    }
}
