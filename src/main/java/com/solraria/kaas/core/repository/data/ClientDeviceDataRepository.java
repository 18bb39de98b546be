/*
 * Handles opening sessions and updating the client device by passing each request to a data source
 * taken from the injected SessionDataSources. Both methods call createSessionDataSource on every
 * invocation and return that source's Single as is, so errors and threading come entirely from the
 * source.
 */
package com.solraria.kaas.core.repository.data;

import androidx.annotation.Keep;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.data.datasource.SessionDataSources;
import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;

import io.reactivex.Single;

@Keep
public class ClientDeviceDataRepository implements ClientDeviceRepository {

    /**
     * This object supplies session data sources. Nothing is cached here, so each request uses
     * whatever createSessionDataSource returns at that moment.
     */
    private final SessionDataSources clientDeviceDataStoreFactory;

    public ClientDeviceDataRepository(SessionDataSources clientDeviceDataStoreFactory) {
        this.clientDeviceDataStoreFactory = clientDeviceDataStoreFactory;
    }

    @Override
    public Single<OpenSessionJsonResponse> openSession(OpenSessionJsonRequest openSessionRequest) {
        // The request object is forwarded untouched, and the source's response Single is returned
        // without mapping.
        return clientDeviceDataStoreFactory.createSessionDataSource().openSession(openSessionRequest);
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest updateClientDeviceJsonRequest) {
        return clientDeviceDataStoreFactory.createSessionDataSource().updateClientDevice(updateClientDeviceJsonRequest);
    }

}
