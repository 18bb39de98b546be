/*
 * Bridges the NFC service connector to the plugin API. connect subscribes to the connector's
 * received data and republishes it on dataSubject. writeData queues a request on the connector and
 * waits for the matching response on its dataWritten stream. After disconnect, new writes answer
 * ERROR_NO_DEVICE_CONNECTED.
 */
package com.solraria.cosma.nfc.internal.plugin;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.connection.PluginConnectionEvent;
import com.solraria.cosma.nfc.internal.NfcServiceConnector;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Completable;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;


@SuppressWarnings("WeakerAccess")
public class NfcCommunication implements Plugin.Communication, Plugin.Connection {

    /**
     * Milliseconds writeData waits from subscription until the matching response arrives,
     * including the time the request sits in the connector's queue.
     */
    private static final int TIMEOUT_DURATION = 500;
    /**
     * A PublishProcessor keeps no items, so subscribers to dataReceived see only data that arrives
     * after they subscribe.
     */
    private final PublishProcessor<DataContainer>  dataSubject   = PublishProcessor.create();
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Null before connect and after disconnect; writeData reads it to decide whether a device is
     * connected.
     */
    private NfcServiceConnector connector;

    public NfcCommunication() {
    }

    /**
     * A timeout becomes an ERROR_TIMEOUT response carrying the request id; any other error is
     * handed to Single.a unchanged.
     */
    private static SingleSource mapWriteError(int requestId, Throwable error) {
        if (error instanceof TimeoutException) {
            return Single.just(WriteDataResponse.build(requestId, WriteDataResponse.State.ERROR_TIMEOUT));
        } else {
            return Single.error(error);
        }
    }

    public final void disconnect() {
        // clear disposes the current subscriptions but, unlike dispose, lets a later connect add
        // new ones.
        subscriptions.clear();
        connector = null;
    }

    public final void connect(NfcServiceConnector connector) {
        this.connector = connector;
        // Clearing drops the subscription from an earlier connect, so calling connect twice does
        // not forward each item twice.
        subscriptions.clear();
        final io.reactivex.disposables.Disposable subscription = connector.dataReceived()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onDataReceived, NfcCommunication::logSubscriptionError);

        subscriptions.add(subscription);
    }

    private static void logSubscriptionError(Throwable throwable) {
        Plop.e(throwable, "[NFC] An error occurred while subscribing to NfcServiceConnector.dataReceived().");
    }

    private void onDataReceived(DataContainer data) {
        dataSubject.onNext(data);
    }

    @Override
    public boolean canWriteData() {
        return false;
    }

    @Override
    public Flowable<DataContainer> dataReceived() {
        return dataSubject;
    }

    @Override
    public Flowable<PluginConnectionEvent> connectionStateChanged() {
        // Never emits or completes, so connection state is not reported through this stream.
        return Flowable.never();
    }

    @Override
    public Single<WriteDataResponse> writeData(WriteDataRequest writeRequest) {

        // Checked when writeData is called, not when the returned Single is subscribed.
        if (connector == null) {
            return Single.just(WriteDataResponse.build(writeRequest.getRequestId(), WriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED));
        }

        // If dataWritten completes without a matching response, first falls back to
        // ERROR_BLE_COMMUNICATION_FAILED; if nothing matches within 500 ms, mapWriteError turns
        // the timeout into ERROR_TIMEOUT.
        final int requestId = writeRequest.getRequestId();

        // Responses for other requests also arrive on dataWritten, so they are filtered out by
        // request id. The write is queued only once that filter is subscribed.
        return Single.zip(connector.dataWritten()
                        .filter(response -> matchesRequestId(requestId, response))
                        .first(WriteDataResponse.build(requestId, WriteDataResponse.State.ERROR_BLE_COMMUNICATION_FAILED)),
                Completable.fromAction(() -> enqueueWrite(writeRequest)).toSingleDefault(writeRequest),
                (response, queued) -> response)
                .timeout(TIMEOUT_DURATION, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(error -> mapWriteError(requestId, error));
    }

    /**
     * The request is only queued on the connector.
     */
    private void enqueueWrite(final WriteDataRequest request) {
        // Runs once for each subscription to the Single returned by writeData, so subscribing
        // again queues the request again.
        connector.addWriteDataOperation(request);
    }

    private static boolean matchesRequestId(int requestId, WriteDataResponse response) {
        // Compares ids only, so a response for a different request is skipped rather than treated
        // as an error.
        return response.getRequestId() == requestId;
    }
}
