/*
 * Minimal read and write pipe handed to AuthenticationController.authenticate: a stream of
 * received data and a single-shot write that reports its response.
 */
package com.solraria.cosma.communication.authentication;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

@Keep
public interface CommunicationChannel {

    Flowable<DataContainer> dataReceived();

    Single<WriteDataResponse> writeData(final WriteDataRequest request);
}
