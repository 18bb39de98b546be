/*
 * Contract for session calls: opening a session returns the server's response, and updating the
 * client device emits a Boolean result.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;

import io.reactivex.Single;

public interface SessionDataSource {
    Single<OpenSessionJsonResponse> openSession(OpenSessionJsonRequest request);
    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
