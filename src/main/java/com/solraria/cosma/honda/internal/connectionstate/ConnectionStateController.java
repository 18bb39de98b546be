package com.solraria.cosma.honda.internal.connectionstate;

import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.honda.connection.ConnectionEvent;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;

/**
 * This class is responsible for controlling the state of the connection.
 * It informs about the connection state of the accessory to the outside world.
 *
 */
public class ConnectionStateController {

    /**
     * A pairing-done message starts with function byte 8 followed by code byte 0; any further
     * bytes are ignored.
     */
    private static final byte FUNCTION_PAIRING_DONE = (byte) 8;
    private static final byte CODE_PAIRING_DONE = (byte) 0;
    private static final int LENGTH_PAIRING_DONE = 2;

    private final SmartAccess smartAccess;
    /**
     * The connection event flowable which broadcasts the connection events.
     */
    private volatile Flowable<ConnectionEvent> connectionEventFlowable;

    ConnectionStateController(SmartAccess smartAccess) {
        this.smartAccess = smartAccess;
    }

    private Flowable<ConnectionEvent> buildConnectionEventFlowable(SmartAccess smartAccess) {
        return Flowable.merge(
                connectionEvents(smartAccess),
                disconnectEvents(smartAccess))
                .replay(1)
                .refCount();
    }

    private Flowable<ConnectionEvent> connectionEvents(SmartAccess smartAccess) {
        return smartAccess.dataReceived()
                .filter(data -> {
                            final byte[] payload = data.getData();
                            // Checked before indexing, so short or empty payloads are dropped
                            // instead of throwing.
                            if (payload == null || payload.length < LENGTH_PAIRING_DONE) {
                                return false;
                            }
                            boolean ret = payload[0] == FUNCTION_PAIRING_DONE && payload[1] == CODE_PAIRING_DONE;
                            Plop.d("[PAIRING] Received Pairing done message = %b", ret);
                            return ret;
                        }
                )
                .map(data -> ConnectionEvent.DEVICE_READY);
    }

    /**
     * Only states reporting not connected become DEVICE_DISCONNECTED; connected states emit
     * nothing here.
     */
    private Flowable<ConnectionEvent> disconnectEvents(SmartAccess smartAccess) {
        return smartAccess.connectionStateChanged() // watch for disconnection
                .filter(connectionEvent -> !connectionEvent.isConnected())
                .map(connectionEvent -> ConnectionEvent.DEVICE_DISCONNECTED);
    }

    /**
     * Returns a flowable which notifies the subscribers if a connection state has changed.
     *
     * @return the flowable
     */
    public Flowable<ConnectionEvent> connectionStateChanged() {
        // memoize flowable to share between all subscribers and encapsulate business logic
        if (connectionEventFlowable == null) {
            // Double-checked locking: the volatile field lets the first check skip the lock once
            // built, and the second check stops two threads building separate flowables.
            synchronized (this) {
                if (connectionEventFlowable == null) {
                    connectionEventFlowable = buildConnectionEventFlowable(smartAccess);
                }
            }
        }
        return connectionEventFlowable;
    }
}
