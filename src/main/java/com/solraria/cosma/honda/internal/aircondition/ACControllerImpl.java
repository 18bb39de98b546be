/*
 * Sends air-conditioning commands to the vehicle over SmartAccess and turns each reply into an
 * ACOperationResult. Every public command validates its input, then picks a request code and a
 * one-byte payload and hands them to sendDataAndAwait. That method builds a five-byte frame,
 * writes it, and zips the write with awaitResponse. awaitResponse listens on the received-data
 * stream for the first message matching the same code, reads the result byte, and substitutes
 * TIMEOUT_ERROR if no reply arrives in time. Busy state is not tracked here; it is delegated to
 * BusyNotificationController.
 */
package com.solraria.cosma.honda.internal.aircondition;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.honda.aircondition.ACController;
import com.solraria.cosma.honda.aircondition.ACOperationMode;
import com.solraria.cosma.honda.aircondition.ACOperationResult;
import com.solraria.cosma.honda.busy.BusyStatus;
import com.solraria.cosma.honda.carstatus.aircondition.model.RemoteRuntime;
import com.solraria.cosma.honda.carstatus.aircondition.model.RemoteRuntimeExtension;
import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;
import com.solraria.cosma.honda.internal.busy.BusyNotificationController;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.cosma.honda.util.MessageUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class ACControllerImpl implements ACController {
    /**
     * Seconds to wait for a reply: 35 for setting requests, 95 for start and stop.
     */
    private static final int AWAIT_RESPONSE_TIMEOUT = 35;
    private static final int AWAIT_START_CMD_RESPONSE_TIMEOUT = 95;
    /**
     * BUSY_CODE and NOT_BUSY_CODE are handed as a pair to BusyNotificationController, which maps
     * incoming messages to BusyStatus values.
     */
    private static final byte BUSY_CODE = 3;
    private static final byte DEFROSTER_REQUEST_CODE = 35;
    private static final byte FUNCTION_CODE = 6;
    private static final byte MANUAL_DEFROSTER_REQUEST_CODE = 36;
    private static final byte MSG_LENGTH_BYTE = 1;
    private static final byte NOT_BUSY_CODE = 1;
    private static final byte OPERATION_DURATION_REQUEST_CODE = 33;
    private static final byte OPERATION_EXTENSION_REQUEST_CODE = 34;
    /**
     * Index of the result byte in a received message. A reply shorter than four bytes makes the
     * read in awaitResponse throw, and that error reaches the caller's Single.
     */
    private static final int POSITION_RESPONSE_BYTE = 3;
    private static final byte REMOTE_MSG_BYTE = 1;
    private static final byte REMOTE_START = 38;
    private static final byte REMOTE_STOP = 39;
    private static final byte RIGHT_INDEX = 25;
    private static final byte SET_OPERATION_TEMPERATURE_REQUEST_CODE = 37;
    private final SmartAccess smartAccessSDK;
    private final BusyNotificationController busyNotificationController;

    ACControllerImpl(SmartAccess smartAccessSDK, BusyNotificationController busyNotificationController) {
        this.smartAccessSDK = smartAccessSDK;
        this.busyNotificationController = busyNotificationController;
    }

    /**
     * No request is sent here; the stream comes entirely from BusyNotificationController using the
     * two codes above.
     */
    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Flowable<BusyStatus> busyNotification() {
        return this.busyNotificationController.busyNotification(BUSY_CODE, NOT_BUSY_CODE);
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> setOperationDuration(RemoteRuntime remoteRuntime) {
        // INVALID is rejected before any frame is built, by identity comparison with the constant.
        // A null argument passes this check, then throws a NullPointerException from
        // getNativeStatus directly to the caller rather than through the returned Single.
        if (RemoteRuntime.INVALID == remoteRuntime) {
            return Single.error(new IllegalArgumentException("INVALID is not allowed as RemoteRuntime"));
        }
        return sendDataAndAwait(OPERATION_DURATION_REQUEST_CODE, remoteRuntime.getNativeStatus(), AWAIT_RESPONSE_TIMEOUT);
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> setOperationExtension(RemoteRuntimeExtension remoteRuntimeExtension) {
        // Same guard as setOperationDuration: INVALID yields an error Single and nothing is
        // written to the vehicle.
        if (RemoteRuntimeExtension.INVALID == remoteRuntimeExtension) {
            return Single.error(new IllegalArgumentException("INVALID is not allowed as RemoteRuntimeExtension"));
        }
        return sendDataAndAwait(OPERATION_EXTENSION_REQUEST_CODE, remoteRuntimeExtension.getNativeStatus(), AWAIT_RESPONSE_TIMEOUT);
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> setOperationTemperature(ACOperationMode operationMode) {
        // Shares request code 37 with the numeric temperature overload, so only the payload byte
        // tells the vehicle whether a mode or a temperature was sent.
        return sendDataAndAwait(SET_OPERATION_TEMPERATURE_REQUEST_CODE, operationMode.getNativeStatus(), AWAIT_RESPONSE_TIMEOUT);
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> setOperationTemperature(float temperature, TemperatureUnit temperatureUnit) {
        // flatMap runs only after buildOperationTemperature succeeds, so an INVALID unit or an
        // out-of-range temperature fails without writing anything. The literal 35 has the same
        // value as AWAIT_RESPONSE_TIMEOUT.
        return OperationTemperatureController.buildOperationTemperature(temperature, temperatureUnit).flatMap((Function<Byte, SingleSource<? extends ACOperationResult>>) temperatureByte -> sendDataAndAwait(SET_OPERATION_TEMPERATURE_REQUEST_CODE, temperatureByte, 35));
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> enableAutoDefroster(boolean enable) {
        // The boolean becomes the payload byte through ByteUtils.booleanToByte; both defroster
        // commands differ only in request code.
        return sendDataAndAwait(DEFROSTER_REQUEST_CODE, ByteUtils.booleanToByte(enable), AWAIT_RESPONSE_TIMEOUT);
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> enableManualDefroster(boolean enable) {
        return sendDataAndAwait(MANUAL_DEFROSTER_REQUEST_CODE, ByteUtils.booleanToByte(enable), AWAIT_RESPONSE_TIMEOUT);
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> start() {
        // start and stop send the same payload byte and differ only in request code. Both wait
        // with the longer timeout.
        return sendDataAndAwait(REMOTE_START, REMOTE_MSG_BYTE, AWAIT_START_CMD_RESPONSE_TIMEOUT);
    }

    @Override // com.solraria.cosma.honda.aircondition.ACController
    public Single<ACOperationResult> stop() {
        return sendDataAndAwait(REMOTE_STOP, REMOTE_MSG_BYTE, AWAIT_START_CMD_RESPONSE_TIMEOUT);
    }

    // Message layout: index, function code, request code, payload length, payload.
    private byte[] buildRequestData(byte requestCode, byte data) {
        // For example, an operation duration request with payload byte X produces the frame {25,
        // 6, 33, 1, X}.
        return new byte[]{(byte) RIGHT_INDEX, (byte) FUNCTION_CODE, requestCode, MSG_LENGTH_BYTE, data};
    }

    private Single<ACOperationResult> sendDataAndAwait(byte requestCode, byte data, int timeoutSeconds) {
        // Single.create defers building the frame until subscription. subscribeOn then makes the
        // subscription, including the write and the response listener, start on the io scheduler.
        return Single.create((SingleOnSubscribe<Object>) emitter -> emitter.onSuccess(buildRequestData(requestCode, data))).flatMap((Function) ((Function<byte[], SingleSource>) request -> {
            Plop.d("[AC] Send request: %s", ByteUtils.bytesToHexString(request));
            // Pairs the write with the response of the vehicle and keeps only the latter.
            return this.smartAccessSDK.writeData(request).zipWith(awaitResponse(requestCode, timeoutSeconds), AcResultPassThroughFunction.INSTANCE);
        })).subscribeOn(Schedulers.io());
    }

    private Single<ACOperationResult> awaitResponse(byte statusCode, int timeoutSeconds) {
        // The request code doubles as the status code to match, so only replies accepted by
        // MessageUtils.filterForStatusCode for this request count. firstOrError takes the first
        // such reply and fails if the stream completes first.
        return this.smartAccessSDK.dataReceived().filter((Predicate<ReceivedData>) data -> MessageUtils.filterForStatusCode(data, statusCode)).firstOrError().map(data -> {
            byte[] bytes = data.getData();
            ACOperationResult result = ACOperationResult.fromByte(bytes[POSITION_RESPONSE_BYTE]);
            Plop.d("[AC] Received result: %s (%s)", result, ByteUtils.bytesToHexString(bytes));
            return result;
        }).timeout(timeoutSeconds, TimeUnit.SECONDS, Single.just(ACOperationResult.TIMEOUT_ERROR).doOnSuccess(result -> {
            Plop.e("[AC] Awaiting ACOperationResult timed out.");
        }));
    }
}
