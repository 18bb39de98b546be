/*
 * Sends remote charge commands through SmartAccess and turns the replies into ChargeResponse
 * values. setMaxCharge validates both percentages, writes a home setting and then an away setting,
 * and pairs the result with a charge response. Start and stop each write a single request and wait
 * for a response the same way. A response is the first received message with function code 7 and
 * status code 1, whose byte 3 is mapped to ChargeResponse, falling back to ERROR_UNKNOWN after 95
 * seconds. The chains are subscribed on the io scheduler.
 */
package com.solraria.cosma.honda.internal.remotecharge;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.ReceivedData;
import com.solraria.cosma.core.io.RequestResult;
import com.solraria.cosma.honda.busy.BusyStatus;
import com.solraria.cosma.honda.internal.busy.BusyNotificationController;
import com.solraria.cosma.honda.remotecharge.ChargeResponse;
import com.solraria.cosma.honda.remotecharge.RemoteChargeController;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.cosma.honda.util.MessageUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class RemoteChargeControllerImpl implements RemoteChargeController {
    /**
     * In seconds, so a caller can wait up to 95 seconds before getting the fallback response.
     */
    private static final int AWAIT_RESPONSE_TIMEOUT = 95;
    private static final byte BUSY_CODE = 2;
    private static final byte MAX_CHARGE_SETTING_AWAY_STATUS_CODE = 2;
    private static final byte MAX_CHARGE_SETTING_HOME_STATUS_CODE = 1;
    private static final byte NOT_BUSY_CODE = 0;
    private static final int POSITION_RESPONSE_BYTE = 3;
    private static final byte REQUEST_START = 1;
    private static final byte REQUEST_STOP = 0;
    private static final byte RESPONSE_FUNCTION_CODE = 7;
    private static final byte RESPONSE_STATUS_CODE = 1;
    /**
     * With value 1 for start and 0 for stop, a start request is {24, 6, 3, 1, 1}.
     */
    private static final byte START_STOP_REQUEST_STATUS_CODE = 3;
    private final BusyNotificationController busyNotificationController;
    private final SmartAccess smartAccessSdk;

    public RemoteChargeControllerImpl(SmartAccess smartAccessSdk, BusyNotificationController busyNotificationController) {
        this.smartAccessSdk = smartAccessSdk;
        this.busyNotificationController = busyNotificationController;
    }

    @Override // com.solraria.cosma.honda.remotecharge.RemoteChargeController
    public io.reactivex.Flowable<BusyStatus> busyNotification() {
        // Busy code 2 and not-busy code 0 are handed to the shared BusyNotificationController.
        return this.busyNotificationController.busyNotification(BUSY_CODE, NOT_BUSY_CODE);
    }

    @Override // com.solraria.cosma.honda.remotecharge.RemoteChargeController
    public Single<ChargeResponse> setMaxCharge(int homePercentage, int awayPercentage) {
        // The away value is checked first, so when both are out of range the error names Away.
        // Single.error returns before anything is built or written.
        if (!RemoteChargeMsgUtil.inputIsInRange(awayPercentage)) {
            return Single.error(new IllegalArgumentException("The provided max Charge Away value has to be between 0 and 100."));
        }
        if (!RemoteChargeMsgUtil.inputIsInRange(homePercentage)) {
            return Single.error(new IllegalArgumentException("The provided max Charge Home value has to be between 0 and 100."));
        }
        // zipWith subscribes to the writes and the response wait together, and emits only when
        // both have finished.
        return sendChargeSetting(homePercentage, awayPercentage).zipWith(awaitResponse(), LoggingChargeResponseSelector.INSTANCE).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override // com.solraria.cosma.honda.remotecharge.RemoteChargeController
    public Single<ChargeResponse> startCharging() {
        return sendStartStopCommandAndAwait(REQUEST_START);
    }

    @Override // com.solraria.cosma.honda.remotecharge.RemoteChargeController
    public Single<ChargeResponse> stopCharging() {
        return sendStartStopCommandAndAwait(REQUEST_STOP);
    }

    private Single<RequestResult> sendChargeSetting(int homePercentage, int awayPercentage) {
        // Values already checked to lie in 0 to 100 fit in a signed byte, so the cast keeps them
        // unchanged, e.g. 80 stays 80.
        return Single.fromCallable(() -> RemoteChargeMsgUtil.buildRequestData(MAX_CHARGE_SETTING_HOME_STATUS_CODE, (byte) homePercentage)).flatMap((Function) ((Function<byte[], SingleSource>) data -> {
            Plop.d("[Charge] Sending home charge percentage value: %s", ByteUtils.bytesToHexString(data));
            return this.smartAccessSdk.writeData(data);
        })).flatMap((Function) ((Function<RequestResult, SingleSource>) result -> {
            // If the home write fails, the away write is skipped and the failed result is passed
            // on. The zip in setMaxCharge still waits for a response or the timeout.
            if (!result.isSuccessful()) {
                Plop.e("[Charge] Sending home charge percentage failed with error: %s", result);
                return Single.just(result);
            }
            byte[] data = RemoteChargeMsgUtil.buildRequestData(MAX_CHARGE_SETTING_AWAY_STATUS_CODE, (byte) awayPercentage);
            Plop.d("[Charge] Sending away charge percentage value: %s", ByteUtils.bytesToHexString(data));
            return this.smartAccessSdk.writeData(data);
        })).doOnSuccess(requestResult -> {
            Plop.d("[Charge] Sending away charge percentage value with result: %s", requestResult);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private Single<ChargeResponse> sendStartStopCommandAndAwait(byte startStopCommand) {
        return Single.fromCallable(() -> RemoteChargeMsgUtil.buildRequestData(START_STOP_REQUEST_STATUS_CODE, startStopCommand)).flatMap((Function) ((Function<byte[], SingleSource>) data -> {
            Plop.d("[Charge] Sending start/stop request: %s", ByteUtils.bytesToHexString(data));
            // The response wait is created inside flatMap, so it starts only once the request
            // bytes have been built. ChargeResponseSelector then discards the write result.
            return this.smartAccessSdk.writeData(data).zipWith(awaitResponse(), ChargeResponseSelector.INSTANCE);
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private Single<ChargeResponse> awaitResponse() {
        return this.smartAccessSdk.dataReceived().filter((Predicate<ReceivedData>) data -> {
            return MessageUtils.filterForActionId(data, RESPONSE_FUNCTION_CODE);
        }).filter((Predicate<ReceivedData>) data -> {
            // Only function code 7 with status code 1 is taken as a charge response.
            return MessageUtils.filterForStatusCode(data, RESPONSE_STATUS_CODE);
        }).firstOrError().map(receivedData -> {
            byte[] data = receivedData.getData();
            ChargeResponse result = ChargeResponse.fromByte(data[POSITION_RESPONSE_BYTE]);
            Plop.d("[Charge] Received ChargeResponse: %s (%s)", result, ByteUtils.bytesToHexString(data));
            return result;
        }).timeout(AWAIT_RESPONSE_TIMEOUT, TimeUnit.SECONDS, Single.just(ChargeResponse.ERROR_UNKNOWN).doOnSuccess(it -> {
            Plop.e("[Charge] Awaiting ChargeResponse timed out.", new Object[0]);
        }));
    }
}
