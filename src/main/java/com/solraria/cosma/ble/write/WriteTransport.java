package com.solraria.cosma.ble.write;

import com.solraria.cosma.ble.gatt2.DeviceAvailability;
import com.solraria.cosma.ble.gatt2.GattConnection;
import com.solraria.cosma.ble.gatt2.GattConnectionException;
import com.solraria.cosma.ble.core.connection.util.DeviceChecks;
import com.solraria.cosma.ble.internal.retry.RetryOnAnyException;

import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public final class WriteTransport {

    private static WriteResult combineResults(final DeviceAvailability availability, final Boolean isSent) {
        // Success needs both a true send result and a sent event whose state passes isAvailable.
        // Anything else gives ERROR.
        if (isSent && availability.isAvailable()) {
            return WriteResult.SUCCESSFUL;
        }
        return WriteResult.ERROR;
    }

    /**
     * Sends a payload over a specific connection.
     *
     * @param connection GATT connection to send data over.
     * @param sequenced  Whether the payload goes to the security characteristic.
     * @param payload    Payload.
     * @param count      Count.
     * @return Observable.
     */
    private SingleSource sendPayload(final GattConnection connection, final boolean sequenced, final byte[] payload, final Long count) {
        // sequenced true targets the characteristic that ResponseRouter treats as the security
        // one; false targets the other.
        String uuid = sequenced ? "00200147-6f6e-7469-6e65-6e74616c4254" : "00200145-6f6e-7469-6e65-6e74616c4254";
        // GattConnectionException failures from the send go through RetryOnAnyException.
        final Single<Boolean> writeOp = connection.getOwner().sendNotification(connection.getDevice(), uuid, payload)
                .retryWhen(new RetryOnAnyException(GattConnectionException.class));

        return writeOp;
    }

    /**
     * Predicate to check if a device is reporting the provided device address.
     *
     * @param connection       Connection to match.
     * @param deviceAvailabile Device availability state.
     * @return Is writable.
     */
    private static boolean isWritable(final GattConnection connection, final DeviceAvailability deviceAvailabile) {
        // Matches only sent events reported for this connection's device address.
        return DeviceChecks.matchesDeviceAddress(connection, deviceAvailabile.getDevice());
    }

    final Single<WriteResult> send(final GattConnection connection,
                              final boolean alreadySequenced,
                              final byte... payload) {
        // Sending starts 10 ms after this is subscribed. The tick value is passed to sendPayload.
        final Single<Boolean> sendItAsync = Single.timer(10, TimeUnit.MILLISECONDS)
                .flatMap((io.reactivex.functions.Function<Long, SingleSource<Boolean>>) tick -> sendPayload(connection, alreadySequenced, payload, tick));

        // Only sent events for this connection's device are considered.
        final Single<DeviceAvailability> deviceSentObservable = connection.getOwner().notificationSentEvents()
                .filter((Predicate<DeviceAvailability>) availability -> isWritable(connection, availability)).firstOrError()
                .timeout(500, TimeUnit.MILLISECONDS);

        // The write result combines the sent event with the send outcome through combineResults.
        return Single.zip(
                deviceSentObservable,
                sendItAsync,
                WriteTransport::combineResults);
    }

    /**
     * WriteDataSender maps each value to a response state, so a new value needs its own entry
     * there.
     */
    public enum WriteResult {
        SUCCESSFUL,
        ERROR
    }
}
