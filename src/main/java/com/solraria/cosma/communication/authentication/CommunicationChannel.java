package com.solraria.cosma.communication.authentication;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;

import g.a.h_2;
import g.a.x;

/**
 * Read and write surface passed to AuthenticationController.authenticate.
 */
@Keep
public interface CommunicationChannel {

    h_2<DataContainer> dataReceived();

    x<WriteDataResponse> writeData(final WriteDataRequest request);
}
