/*
 * Bridges PIN prompts between the SmartAccess data stream and callers. Incoming prompt messages
 * become PinSpec values, and three different events are merged into one dismissal stream. A
 * PinInput is encoded as one decimal digit per nibble, written out, and paired with the first
 * feedback reply. The class keeps no state, so each call builds a new stream from
 * smartAccessSdk.dataReceived(), filtered by function code and, for prompt messages, by request
 * code.
 */
package com.solraria.cosma.honda.internal.pin;

import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.honda.internal.nfc.NfcResponseController;
import com.solraria.cosma.honda.nfc.NfcAcknowledge;
import com.solraria.cosma.honda.pin.PinInput;
import com.solraria.cosma.honda.pin.PinResponse;
import com.solraria.cosma.honda.pin.PinSpec;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.cosma.honda.util.MessageUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class PinRequestExecutor {
    private static final int BASE_TEN = 10;
    private static final int INDEX_PIN_FEEDBACK_STATUS = 1;
    private static final int INDEX_PIN_LENGTH = 2;
    /**
     * Mask 0x0F, which keeps only the low four bits of the second digit in a packed byte.
     */
    private static final int LOW_NIBBLE = 15;
    private static final byte PIN_FEEDBACK_FUNCTION_CODE = 29;
    private static final byte PIN_REQUIRED_FUNCTION_CODE = 4;
    private static final byte REQUEST_PIN_DISMISSED = 0;
    private static final byte REQUEST_PIN_REQUIRED = 1;
    private static final byte SEND_PIN_FUNCTION_CODE = 5;
    private static final byte SEND_PIN_RIGHT_INDEX = 19;
    private static final int SHIFT_NIBBLE = 4;
    private static final int START_POSITION_PIN_INPUT = 2;
    private static final TimeUnit TIMEOUT_AWAIT_RESPONSE_UNIT = TimeUnit.SECONDS;
    /**
     * Used with the unit above, so sendPin falls back after five seconds.
     */
    private static final int TIMEOUT_AWAIT_RESPONSE = 5;

    /**
     * Package-private; instances are obtained through PinRequestExecutor_Factory.
     */
    PinRequestExecutor() {
    }

    public Flowable<PinSpec> pinInputRequired(SmartAccess smartAccessSdk) {
        return smartAccessSdk.dataReceived().filter((Predicate<ReceivedData>) receivedData -> {
            // The length check guarantees index 2 exists before the map reads it, so a matching
            // message of two bytes or fewer is dropped rather than failing the stream.
            return filterFunctionCode(receivedData, PIN_REQUIRED_FUNCTION_CODE) && filterRequestCode(receivedData, REQUEST_PIN_REQUIRED) && receivedData.getData().length > INDEX_PIN_LENGTH;
        }).map(receivedData -> {
            // This byte carries the number of PIN digits the prompt expects.
            PinSpec pinSpec = new PinSpec(receivedData.getData()[INDEX_PIN_LENGTH]);
            Plop.d("[Pin] Pin input required received with %d digits.", Integer.valueOf(pinSpec.getNumberOfDigits()));
            return pinSpec;
        });
    }

    public Flowable<Boolean> pinInputDismissed(SmartAccess smartAccessSdk, NfcResponseController nfcStatus) {
        // Every branch maps to true, so the stream never emits false. It emits once per event, so
        // a dismiss message followed by a disconnect yields two items.
        return Flowable.merge(pinDismissMessageReceived(smartAccessSdk), deviceDisconnected(smartAccessSdk), nfcAuthenticationSuccessful(nfcStatus));
    }

    private Flowable<Boolean> deviceDisconnected(SmartAccess smartAccessSdk) {
        return smartAccessSdk.connectionStateChanged().filter((Predicate<ConnectionEvent>) connectionEvent -> {
            return ConnectionEvent.DeviceConnectionEvent.ALL_DEVICES_DISCONNECTED.equals(connectionEvent.getEvent());
        }).map(connectionEvent -> {
            Plop.d("[PIN] All Devices Disconnect. Fire Pin Dismiss message.");
            return true;
        });
    }

    private Flowable<Boolean> nfcAuthenticationSuccessful(NfcResponseController nfcStatus) {
        return nfcStatus.nfcStatus().filter((Predicate<NfcAcknowledge>) nfcAck -> {
            return nfcAck.getStatus().equals(NfcAcknowledge.Status.OPERATION_SUCCESSFUL);
        }).map(nfcAck -> {
            Plop.d("[PIN] NFC Operation successful, fire pin dismiss message");
            return true;
        });
    }

    private Flowable<Boolean> pinDismissMessageReceived(SmartAccess smartAccessSdk) {
        return smartAccessSdk.dataReceived().filter((Predicate<ReceivedData>) data -> {
            return filterFunctionCode(data, PIN_REQUIRED_FUNCTION_CODE) && filterRequestCode(data, REQUEST_PIN_DISMISSED);
        }).map(data -> {
            Plop.d("[PIN] Pin Input dismiss message received from SAE.");
            return true;
        });
    }

    public Single<PinResponse> sendPin(PinInput code, SmartAccess smartAccessSdk) {
        // zip waits for both the write result and the first feedback message, and a failed write
        // turns any feedback into UNKNOWN_ERROR. If either is still pending after five seconds,
        // the timeout emits UNKNOWN_ERROR instead of an error.
        return Single.zip(smartAccessSdk.writeData(buildPinResponseMessage(code)), awaitPinResponse(smartAccessSdk), (requestResult, pinResponse) -> {
            return !requestResult.isSuccessful() ? PinResponse.UNKNOWN_ERROR : pinResponse;
        }).timeout(TIMEOUT_AWAIT_RESPONSE, TIMEOUT_AWAIT_RESPONSE_UNIT, Single.just(PinResponse.UNKNOWN_ERROR));
    }

    /**
     * Only the first message with function code 29 is used. If the data stream completes before
     * one arrives, firstOrError fails with NoSuchElementException, and zip passes that error on.
     */
    private Single<PinResponse> awaitPinResponse(SmartAccess smartAccessSdk) {
        return smartAccessSdk.dataReceived().filter((Predicate<ReceivedData>) receivedData -> {
            return filterFunctionCode(receivedData, PIN_FEEDBACK_FUNCTION_CODE);
        }).map(d -> {
            // This byte holds the status of the feedback message.
            PinResponse result = PinResponse.fromByte(d.getData()[INDEX_PIN_FEEDBACK_STATUS]);
            Plop.d("[Pin] Received Pin respons: %s", result);
            return result;
        }).firstOrError();
    }

    /**
     * The function code is matched against what MessageUtils calls the action id; the request code
     * is matched as its status code.
     */
    private boolean filterFunctionCode(ReceivedData data, byte functionCode) {
        return MessageUtils.filterForActionId(data, functionCode);
    }

    private boolean filterRequestCode(ReceivedData data, byte requestCode) {
        return MessageUtils.filterForStatusCode(data, requestCode);
    }

    /**
     * Example: a four-digit PIN 1234 gives digits {1,2,3,4}, packed as 0x12 and 0x34, so the
     * message is {19, 5, 0x12, 0x34, -1, -1}. A three-digit PIN 123 gives {19, 5, 0x12, 0x3F, -1,
     * -1}.
     */
    byte[] buildPinResponseMessage(PinInput pinInput) {
        // The four payload bytes start as 0xFF, so unused slots stay all ones, and they hold at
        // most eight digits.
        byte[] result = {SEND_PIN_RIGHT_INDEX, SEND_PIN_FUNCTION_CODE, -1, -1, -1, -1};
        byte[] digits = buildDigitsBigEndian(pinInput);
        int counter = START_POSITION_PIN_INPUT;
        int i = 0;
        // Two digits per byte, high nibble first; an odd last digit is padded with 0xF.
        while (i < digits.length) {
            byte byteHigh = digits[i];
            // 15 is the pad nibble used when no second digit follows.
            byte byteLow = (byte) 15;
            int j = i + 1;
            if (j < digits.length) {
                byteLow = digits[j];
            }
            result[counter] = buildByteOutOfNibbles(byteHigh, byteLow);
            counter++;
            i += 2;
        }
        Plop.d("[Pin] Sending pin %d (%s)", Integer.valueOf(pinInput.getPin()), ByteUtils.bytesToHexString(result));
        return result;
    }

    byte buildByteOutOfNibbles(byte byteHigh, byte byteLow) {
        // Example: high 3 and low 15 give 0x30 | 0x0F = 0x3F. Only the low digit is masked.
        byte result = (byte) ((byteHigh << SHIFT_NIBBLE) | ((byte) (byteLow & LOW_NIBBLE)));
        return result;
    }

    /**
     * Fills the array from the last index backwards with pin % 10, so leading zeros are kept and
     * surplus high digits are dropped. For example, pin 42 with 4 digits gives {0,0,4,2}, and pin
     * 12345 with 4 digits gives {2,3,4,5}.
     */
    private byte[] buildDigitsBigEndian(PinInput pinInput) {
        int pin = pinInput.getPin();
        byte[] result = new byte[pinInput.getNumberOfDigits()];
        for (int i = result.length - 1; i >= 0; i--) {
            int digitToInt = pin % BASE_TEN;
            result[i] = (byte) digitToInt;
            pin /= BASE_TEN;
        }
        return result;
    }
}
