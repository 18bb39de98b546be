package com.solraria.cosma.nfc.internal.plugin;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.connection.PluginConnectionEvent;
import com.solraria.cosma.nfc.internal.NfcServiceConnector;
import com.solraria.kaas.logging.Plop;

import g.a.b0;
import g.a.e0.b_2;
import g.a.h_2;
import g.a.l0.c_2;
import g.a.x;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import l.c.d_2;

/**
 * Relays data from the NFC service connector and sends writes by queueing them on it; it never
 * reports connection events, and canWriteData is false.
 */
@SuppressWarnings("WeakerAccess")
public class NfcPlugin2 implements Plugin.Communication, Plugin.Connection {

    /**
     * The bound, in milliseconds, on waiting for a write response; a TimeoutException is turned
     * into ERROR_TIMEOUT by mapWriteError.
     */
    private static final int TIMEOUT_DURATION = 500;
    private final c_2<DataContainer>  dataSubject   = c_2.p();
    private final b_2 subscriptions = new b_2();
    private NfcServiceConnector connector;

    public NfcPlugin2() {
    }

    /**
     * A timeout becomes an ERROR_TIMEOUT response carrying the request id; any other error is
     * handed to x.a unchanged.
     */
    private static b0 mapWriteError(int requestId, Throwable error) {
        if (error instanceof TimeoutException) {
            return x.b(WriteDataResponse.build(requestId, WriteDataResponse.State.ERROR_TIMEOUT));
        } else {
            return x.a(error);
        }
    }

    /**
     * Clearing the connector makes later writeData calls answer ERROR_NO_DEVICE_CONNECTED.
     */
    public final void disconnect() {
        subscriptions.a();
        connector = null;
    }

    /**
     * The connector is stored before subscribing; received items are relayed into dataSubject, and
     * errors are only logged.
     */
    public final void connect(NfcServiceConnector connector) {
        this.connector = connector;
        subscriptions.a();
        final g.a.e0.c_2 subscription = connector.dataReceived()
                .b(g.a.m0.b_2.b())
                .a(g.a.m0.b_2.b())
                .a(this::onDataReceived, NfcPlugin2::logSubscriptionError);

        subscriptions.b(subscription);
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
    public h_2<DataContainer> dataReceived() {
        // The subject is created once per plugin and is not replaced by connect or disconnect, so
        // subscribers keep receiving data across reconnects.
        return dataSubject;
    }

    @Override
    public h_2<PluginConnectionEvent> connectionStateChanged() {
        return h_2.n();
    }

    @Override
    public x<WriteDataResponse> writeData(WriteDataRequest writeRequest) {

        // Without a connector the write fails at once, with its request id, instead of waiting.
        if (connector == null) {
            return x.b(WriteDataResponse.build(writeRequest.getRequestId(), WriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED));
        }

        final int requestId = writeRequest.getRequestId();

        // Responses for other requests also arrive on dataWritten, so they are filtered out by
        // request id.
        return connector.dataWritten()
                .c(subscription -> enqueueWrite(writeRequest, subscription))
                .a(response -> matchesRequestId(requestId, response))
                .c(WriteDataResponse.build(requestId, WriteDataResponse.State.ERROR_BLE_COMMUNICATION_FAILED))
                .b(TIMEOUT_DURATION, TimeUnit.MILLISECONDS)
                .f(error -> mapWriteError(requestId, error));
    }

    /**
     * The subscription argument is not used; the request is only queued on the connector.
     */
    private void enqueueWrite(final WriteDataRequest request, final d_2 subscription) {
        connector.addWriteDataOperation(request);
    }

    private static boolean matchesRequestId(int requestId, WriteDataResponse response) {
        return response.getRequestId() == requestId;
    }
}
