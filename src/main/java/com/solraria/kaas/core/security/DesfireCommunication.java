package com.solraria.kaas.core.security;

import androidx.annotation.Keep;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Implement this interface to define all methods needed for communication with the
 * Virtual Key mobile application to write data to the DESFire card.
 */
@Keep
public interface DesfireCommunication {

    /**
     * Sends DESFire data to Virtual Key mobile application. The request is always associated with a
     * response.
     * @param request DESFire data to send to the Virtual Key application.
     * @return A response indicating the successful or unsuccessful sending of data to the Virtual
     * Key application.
     */
    Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request);

    /**
     * This observable receives all the DESFire data responses received by the Virtual Key mobile
     * application.
     * @return This observable receives all the DESFire data responses received by the Virtual Key mobile
     * application.
     */
    Flowable<DesfireDataContainer> dataReceived();
}
