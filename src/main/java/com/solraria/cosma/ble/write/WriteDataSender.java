package com.solraria.cosma.ble.write;

import com.solraria.cosma.ble.gatt2.GattConnection;
import com.solraria.cosma.ble.gatt2.GattConnectionException;
import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

/**
 * Service to write to a GATT device.
 */
public final class WriteDataSender {
    /**
     * Configuration of the write operation.
     */
    private final Sequencer config;
    /**
     * Queue.
     */
    private final GattOperationQueue queue;
    /**
     * List of pre-defined mappings between supported exceptions and related write data responses.
     */
    private final List<WriteDataSender.ExceptionMapping> errorMappers;
    /**
     * List of pre-defined mappings between supported write results and related write data responses.
     */
    private final EnumMap<WriteTransport.WriteResult, WriteDataResponse.State> stateMap;
    /**
     * Transport to call for actual load transfer.
     */
    private final WriteTransport transport;

    /**
     * Constructor.
     *
     * @param transport Write transport.
     * @param queue     Queue to sync operations to.
     * @param config    framer.
     */
    public WriteDataSender(final WriteTransport transport, final GattOperationQueue queue, final Sequencer config) {
        this.transport = transport;
        this.queue = queue;
        this.config = config;
        this.errorMappers = new ArrayList<>();
        this.stateMap = new EnumMap<>(WriteTransport.WriteResult.class);

        // Mappings are checked in list order with isInstance, so the first matching type,
        // subclasses included, decides the state.
        this.errorMappers.add(new WriteDataSender.ExceptionMapping(NoSuchElementException.class, WriteDataResponse.State.ERROR_NO_DEVICE_CAN_HANDLE_REQUEST));
        this.errorMappers.add(new WriteDataSender.ExceptionMapping(GattConnectionException.class, WriteDataResponse.State.ERROR_BLE_COMMUNICATION_FAILED));
        this.errorMappers.add(new WriteDataSender.ExceptionMapping(TimeoutException.class, WriteDataResponse.State.ERROR_TIMEOUT));

        // WriteResult has only these two values, so toResponse always finds a state.
        this.stateMap.put(WriteTransport.WriteResult.SUCCESSFUL, WriteDataResponse.State.SUCCESSFUL);
        this.stateMap.put(WriteTransport.WriteResult.ERROR, WriteDataResponse.State.ERROR_BLE_COMMUNICATION_FAILED);

    }

    /**
     * Performs the write.
     *
     * @param connection      Connection.
     * @param alreadySequenced Is data already sequenced.
     * @param writeDataRequest   Request.
     * @return Operation.
     */
    private Single performWrite(final GattConnection connection,
                           final boolean alreadySequenced,
                           final WriteDataRequest writeDataRequest) {
        // Transport errors go through mapError. Known types become error-state responses with the
        // request id.
        return transport.send(connection, alreadySequenced, writeDataRequest.getPayLoad())
                .map(state -> toResponse(writeDataRequest, state))
                .onErrorResumeNext(exception -> handleRetryError(writeDataRequest, exception));
    }

    private WriteDataResponse toResponse(final WriteDataRequest writeDataRequest,
                                         final WriteTransport.WriteResult state) {
        return WriteDataResponse.build(writeDataRequest.getRequestId(), stateMap.get(state));
    }

    private SingleSource handleRetryError(final WriteDataRequest writeDataRequest, final Throwable exception) {
        return mapError(writeDataRequest.getRequestId(), exception);
    }

    private SingleSource handleError(final WriteDataRequest writeDataRequest, final Throwable exception) {
        return mapError(writeDataRequest.getRequestId(), exception);
    }

    /**
     * Orders the GATT connection to perform the write.
     *
     * @param connection Connection.
     * @param dataRequest  Data request.
     * @return Operation.
     */
    private SingleSource attemptWrite(final WriteDataRequest dataRequest, final GattConnection connection) {
        // Always schedules with sequenced false, so the counter is prepended and the non-security
        // characteristic is used.
        return Single.create((SingleEmitter<WriteDataResponse> writeDataResponseObserver) -> scheduleWrite(false, dataRequest, connection, writeDataResponseObserver));
    }

    /**
     * Every error is logged. Known types become a response with the mapped state and the request
     * id, and anything else is passed on as the exception itself.
     */
    private Single<? extends WriteDataResponse> mapError(final int requestId, final Throwable exception) {
        Plop.e(exception,"An exception occurred during data transmission.");
        for (final WriteDataSender.ExceptionMapping mapping : errorMappers) {
            if (mapping.matches(exception)) {
                return mapping.toWriteResponse(requestId);
            }
        }

        return Single.error(exception);
    }

    private void scheduleWrite(final boolean sequenced,
                               final WriteDataRequest dataRequest,
                               final GattConnection connection,
                               final SingleEmitter<WriteDataResponse> responseObservable) {
        if (responseObservable.isDisposed()) {
            //Nobody cares for this operation anymore
            Plop.e("Data not written as subscriber is disposed.");
            return;
        }
        // The counter is prepended before queueing, so it reflects scheduling order, not the
        // moment the queued write actually runs.
        final WriteDataRequest sequencedDataRequest = !sequenced ? config.prependCounter(dataRequest) : dataRequest;

        // The write runs only after earlier queued GATT operations have finished or their watchdog
        // has fired.
        queue.enqueue(() -> performWrite(connection, sequenced, sequencedDataRequest), responseObservable);
    }

    /**
     * Writes data to the GATT device associated to the connection.
     *
     * @param connection       Gatt connection.
     * @param alreadySequenced Is data already sequenced.
     * @param writeDataRequest    Data Request.
     * @return Operation.
     */
    public Single<WriteDataResponse> write(final GattConnection connection,
                                         final boolean alreadySequenced,
                                         final WriteDataRequest writeDataRequest) {
        // alreadySequenced true skips prependCounter and selects the security characteristic in
        // WriteTransport.
        return Single.create((SingleEmitter<WriteDataResponse> responseObservable) -> scheduleWrite(alreadySequenced, writeDataRequest, connection, responseObservable));
    }

    /**
     * Writes data to any GATT connection.
     *
     * @param connections Gatt connections.
     * @param request       Data Request.
     * @return Operation.
     */
    public Single<WriteDataResponse> writeToAny(final Collection<GattConnection> connections,
                                              final WriteDataRequest request) {
        // Only authenticated connections are tried. Errors from the whole chain, including a
        // NoSuchElementException, go through handleError.
        return Flowable.fromIterable(connections)
                .filter((Predicate<GattConnection>) GattConnection::isAuthenticated)
                .firstOrError()
                .flatMap((io.reactivex.functions.Function<GattConnection, SingleSource<WriteDataResponse>>) connection -> attemptWrite(request, connection))
                .onErrorResumeNext(error -> handleError(request, error));
    }

    /**
     * Maps one exception type, subclasses included, to a response state.
     */
    static final class ExceptionMapping {
        private final Class<? extends Throwable> exceptionType;
        private final WriteDataResponse.State state;

        private ExceptionMapping(final Class<? extends Throwable> exceptionType, final WriteDataResponse.State state) {
            this.exceptionType = exceptionType;
            this.state = state;
        }

        final boolean matches(final Throwable exception) {
            return this.exceptionType.isInstance(exception);
        }

        final Single<WriteDataResponse> toWriteResponse(final int requestId) {
            return Single.just(WriteDataResponse.build(requestId, state));
        }
    }
}
