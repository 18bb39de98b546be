package com.solraria.cosma.communication.plugin.authentication;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;

import g.a.h_2;
import g.a.x;

@Keep
public interface PluginCommunicationChannel {

    /**
     * Data arriving from the device, one DataContainer per delivered item.
     */
    h_2<DataContainer> dataReceived();

    /**
     * Sends one write request and answers with its WriteDataResponse.
     */
    x<WriteDataResponse> writeData(WriteDataRequest request);

}
