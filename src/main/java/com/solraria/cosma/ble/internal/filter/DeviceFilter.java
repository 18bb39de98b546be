/*
 * Answers a 16-byte payload from the peer with its CMAC under the vehicle's device filter key,
 * then maps the peer's reply byte to a FilterResult. Each filter call is one Single bounded by a
 * 10-second timeout, and every failure ends as a result value rather than an error signal.
 * setFilteringEnabled switches later answers from the MAC to the raw payload.
 */
package com.solraria.cosma.ble.internal.filter;

import com.solraria.cosma.ble.core.util.ByteUtils;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.authentication.PluginCommunicationChannel;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public final class DeviceFilter {

    private final Cipher cipher;
    private boolean filteringEnabled = true;

    DeviceFilter(Cipher cipher) {
        this.cipher = cipher;
    }

    public final Single<FilterResult> filter(final VehicleDescriptor vehicleDescriptor, final PluginCommunicationChannel communication) {
        byte[] key = vehicleDescriptor.getDeviceFilterKey();
        // Without a key no exchange happens: the Single waits 5 seconds and reports SUCCESSFUL
        // without touching the channel.
        if (key == null) {
            return Single.timer(5L, TimeUnit.SECONDS)
                    .map(DeviceFilter::successResult);
        }

        // The 10 000 ms timeout covers the whole exchange, reply included, and substitutes
        // ERROR_TIMEOUT. Any other failure, such as dataReceived completing before a matching
        // payload so that firstOrError fails, is logged and becomes ERROR_UNKNOWN.
        return communication.dataReceived()
                .filter((Predicate<DataContainer>) this::isValidPayload)
                .firstOrError()
                .flatMap((Function<DataContainer, SingleSource<WriteDataResponse>>) d -> writePayload(communication, key, d))
                .flatMap((Function<WriteDataResponse, SingleSource<FilterResult>>) response -> onResponse(communication, response))
                .timeout(10000L, TimeUnit.MILLISECONDS, Single.just(FilterResult.ERROR_TIMEOUT))
                .onErrorReturn(DeviceFilter::handleError)
                .doOnSubscribe(DeviceFilter::onSubscribe);
    }

    private static void onSubscribe(Disposable disposable) {
    }

    private static boolean hasData(DataContainer d) {
        return d.getData() != null && d.getData().length > 0;
    }

    /**
     * Only PAYLOAD containers of exactly 16 bytes are answered, and all others are skipped while
     * waiting.
     */
    private boolean isValidPayload(DataContainer d) {
        return DataContainer.Type.PAYLOAD.equals(d.getType()) && d.getData() != null && d.getData().length == 16;
    }

    private SingleSource writePayload(PluginCommunicationChannel communication, byte[] key, DataContainer raw) {
        byte[] data = raw.getData();
        byte[] payload;
        // The flag is read at write time, so changing it before the payload arrives affects an
        // exchange already running.
        if (filteringEnabled) {
            payload = cipher.encrypt(key, data);
        } else {
            payload = data;
        }

        return communication.writeData(WriteDataRequest.build(payload));
    }

    private static FilterResult checkResult(DataContainer raw) {
        byte[] data = raw.getData();

        // Only a first byte of 1 is success, so [1, 0] gives SUCCESSFUL while [0] or [2] gives
        // ERROR_UNKNOWN.
        if (data.length > 0 && data[0] == 1) {
            return FilterResult.SUCCESSFUL;
        } else {
            return FilterResult.ERROR_UNKNOWN;
        }
    }

    private static FilterResult successResult(Long r) {
        return FilterResult.SUCCESSFUL;
    }

    private static FilterResult handleError(Throwable e) {
        Plop.e(e, "An exception occurred while performing device filtering.");
        return FilterResult.ERROR_UNKNOWN;
    }

    private SingleSource onResponse(PluginCommunicationChannel communication, WriteDataResponse response) {
        if (response.isSuccessful()) {
            // After a successful write, the next container with non-empty data, of any type, is
            // taken as the verdict.
            return communication.dataReceived()
                    .filter((Predicate<DataContainer>) DeviceFilter::hasData)
                    .firstOrError()
                    .map(DeviceFilter::checkResult);
        } else {

            return Single.just(FilterResult.ERROR_RESPONSE_NOT_SEND);
        }
    }

    public final void setFilteringEnabled(boolean filteringEnabled) {
        this.filteringEnabled = filteringEnabled;
    }

    public static enum FilterResult {
        SUCCESSFUL,
        ERROR_RESPONSE_NOT_SEND,
        ERROR_UNKNOWN,
        ERROR_TIMEOUT;

        private FilterResult() {
        }

        public final boolean isSuccessful() {
            return this.equals(FilterResult.SUCCESSFUL);
        }
    }
}
