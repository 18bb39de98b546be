/*
 * Channel handed to plugin authentication: incoming data arrives as a stream of containers, while
 * each write request yields exactly one asynchronous response.
 */
package com.solraria.cosma.communication.plugin.authentication;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

@Keep
public interface PluginCommunicationChannel {

    Flowable<DataContainer> dataReceived();

    Single<WriteDataResponse> writeData(WriteDataRequest request);

}
