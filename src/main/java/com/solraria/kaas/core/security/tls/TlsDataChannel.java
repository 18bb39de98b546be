package com.solraria.kaas.core.security.tls;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * {@link TlsDataChannel} defines the data channel used to exchange TLS data with an external device.
 */
public interface TlsDataChannel {

    /**
     * Write data to the external TLS device.
     */
    Single<TlsWriteDataResponse> writeData(byte[] data);

    /**
     * Returns a stream of the data received from the external TLS device.
     */
    Flowable<CipheredDataContainer> getSharedDeviceId();
}
