package com.solraria.kaas.core.security;

import androidx.annotation.Keep;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Implement this interface to define all methods needed for communication with the
 * Virtual Key mobile application.
 */
@Keep
public interface TlsCommunication {

    /**
     * Sends TLS data to Virtual Key mobile application. The request is always associated with a
     * response.
     * @param request TLS data to send to the Virtual Key application.
     * @return A response indicating the successful or unsuccessful sending of data to the Virtual
     * Key application.
     */
    Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request);

    /**
     * This observable receives all the responses received by the Virtual Key mobile application.
     * @return This observable receives all the responses received by the Virtual Key mobile application.
     */
    Flowable<TlsDataContainer> dataReceived();
}
