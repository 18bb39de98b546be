/*
 * Adapts a CommunicationChannel to the DesfireCommunication interface by stripping a four-byte
 * header from each incoming payload frame and prepending the most recently stripped header to
 * every outgoing write. The pendingHeader field links the two directions: a write made before any
 * frame has been received goes out unprefixed, and each newly received frame replaces the header
 * used by later writes. Channel write states are translated to the Desfire state enum through a
 * fixed map.
 */
package com.solraria.cosma.core.internal.authentication.desfire;

import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class DesfireCommunicationAdapter implements DesfireCommunication {
    private final CommunicationChannel channel;
    /**
     * A channel state with no entry here maps to null in toDesfireResponse.
     */
    private final Map<WriteDataResponse.State, DesfireWriteDataResponse.State> stateMap = new HashMap<>();
    private byte[] pendingHeader = null;

    DesfireCommunicationAdapter(CommunicationChannel channel) {
        this.channel = channel;
        this.stateMap.put(WriteDataResponse.State.SUCCESSFUL, DesfireWriteDataResponse.State.SUCCESSFUL);
        this.stateMap.put(WriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED, DesfireWriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED);
        this.stateMap.put(WriteDataResponse.State.ERROR_NO_DEVICE_CAN_HANDLE_REQUEST, DesfireWriteDataResponse.State.ERROR_NO_DEVICE_CAN_HANDLE_REQUEST);
        this.stateMap.put(WriteDataResponse.State.ERROR_BLE_COMMUNICATION_FAILED, DesfireWriteDataResponse.State.ERROR_BLE_COMMUNICATION_FAILED);
        this.stateMap.put(WriteDataResponse.State.ERROR_TIMEOUT, DesfireWriteDataResponse.State.ERROR_TIMEOUT);
        this.stateMap.put(WriteDataResponse.State.ERROR_UNKNOWN, DesfireWriteDataResponse.State.ERROR_UNKNOWN);
    }

    @Override
    public final Flowable<DesfireDataContainer> dataReceived() {
        return this.channel
                .dataReceived()
                .filter(PayloadFrame.payloadFilter())
                .map(this::toDesfireContainer);
    }

    private DesfireDataContainer toDesfireContainer(DataContainer container) {
        final byte[] payload = container.getData();
        // Example: a 10-byte payload keeps bytes 0..3 as the header and passes bytes 4..9 on as a
        // 6-byte container. The payload is expected to hold at least four bytes.
        this.pendingHeader = Arrays.copyOfRange(payload, 0, 4);
        final byte[] stripped = Arrays.copyOfRange(payload, 4, payload.length);
        return new DesfireDataContainer(stripped);
    }

    private DesfireWriteDataResponse toDesfireResponse(WriteDataResponse response) {
        return DesfireWriteDataResponse.build(this.stateMap.get(response.getState()));
    }

    @Override
    public final Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request) {
        final byte[] payload = request.getPayload();
        // Read once, so the header used is the one stored when writeData is called, not when the
        // write is subscribed.
        final byte[] header = this.pendingHeader;
        final WriteDataRequest xlat;
        if (header != null) {
            // Example: header {h0, h1, h2, h3} and payload {p0, p1} give {h0, h1, h2, h3, p0, p1}.
            final byte[] prepended = new byte[payload.length + header.length];
            System.arraycopy(header, 0, prepended, 0, header.length);
            System.arraycopy(payload, 0, prepended, this.pendingHeader.length, payload.length);
            xlat = WriteDataRequest.build(prepended);
        } else {
            xlat = WriteDataRequest.build(payload);
        }
        // The request is built right away, but the channel write happens only on subscription.
        return Single.just(xlat)
                .flatMap(channel::writeData)
                .map(this::toDesfireResponse);
    }
}
