package com.solraria.kaas.core.security.tls;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * {@link TlsDataChannelImpl} provides data channel functionality to exchange TLS data from and to external devices.
 * Internally data packages sent via {@link TlsCommunication} are prepended with the slot id.
 */
public final class TlsDataChannelImpl implements TlsDataChannel {

    private final TlsCommunication communication;
    private final byte slotId;

    /**
     * Construct a new Object for the given slotId.
     *
     * @param communication TLS communication API
     * @param slotId SlotId to use.
     */
    public TlsDataChannelImpl(final TlsCommunication communication, final byte slotId) {
        this.communication = communication;
        this.slotId = slotId;
    }

    /**
     * Wire format is one slot byte followed by the payload. For example, slot 2 with {0x10, 0x20}
     * gives {2, 0x10, 0x20}. An empty payload gives just the slot byte.
     */
    private static byte[] prependSlot(final byte slotId, final byte[] data) {
        final byte[] sendBuffer = new byte[data.length + 1];

        sendBuffer[0] = slotId;
        System.arraycopy(data, 0, sendBuffer, 1, data.length);

        return sendBuffer;
    }

    /**
     * Reverses prependSlot by dropping the first byte, so {2, 0x10, 0x20} becomes {0x10, 0x20}.
     * Expects at least one byte.
     */
    private static byte[] stripSlot(final byte[] bytes) {
        final byte[] data = new byte[bytes.length - 1];

        System.arraycopy(bytes, 1, data, 0, bytes.length - 1);

        return data;
    }

    /**
     * Packets addressed to other slots are dropped, so several channels can read the same
     * TlsCommunication stream. An empty array throws ArrayIndexOutOfBoundsException here.
     */
    private static boolean matchesSlot(final byte slotId, final byte[] bytes) {
        return bytes[0] == slotId;
    }

    @Override
    public final Single<TlsWriteDataResponse> writeData(final byte[] data) {
        return Single.just(data)
            // prepend slot id to data packages.
            .map(bytes -> prependSlot(slotId, bytes))
            // put data package into TlsWriteDataRequest request object.
            .map(TlsWriteDataRequest::build)
            // send write request to TlsCommunication
            .flatMap(communication::writeData);
    }

    @Override
    public final Flowable<CipheredDataContainer> getSharedDeviceId() {
        // The slot filter must run before stripSlot, because stripping removes the byte that the
        // filter compares.
        return communication.dataReceived()
            // get payload from received TlsDataContainer
            .map(TlsDataContainer::getPayload)
            // filter all data packages that are from a different slot
            .filter((byte[] bytes) -> matchesSlot(slotId, bytes))
            // strip slot id from array.
            .map(TlsDataChannelImpl::stripSlot)
            // create a new CipheredDataContainer object.
            .map(CipheredDataContainer::new);
    }
}
