package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;

import g.a.x;

/**
 * Session calls against the server: open a session and update the client device.
 */
public interface SessionDataSource {
    x<OpenSessionJsonResponse> openSession(OpenSessionJsonRequest request);
    x<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
