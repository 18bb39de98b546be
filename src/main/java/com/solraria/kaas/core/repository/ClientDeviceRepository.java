package com.solraria.kaas.core.repository;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.solraria.kaas.core.repository.net.request.OpenSessionJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.response.OpenSessionJsonResponse;

import io.reactivex.Single;

/**
 * Client devices repository.
 */
@SuppressWarnings("WeakerAccess") // We must be publicly available
@Keep
public interface ClientDeviceRepository
{

    /**
     * Updates the client device.
     *
     * @param updateClientDevice Request JSON object
     * @return Boolean depending on result state
     */
    @NonNull
    Single<Boolean> updateClientDevice(
            @NonNull UpdateClientDeviceJsonRequest updateClientDevice);

    /**
     * Opens the current ClientDevice session.
     *
     * @return Server response.
     */
    @NonNull
    Single<OpenSessionJsonResponse> openSession(@NonNull final OpenSessionJsonRequest openSessionJsonRequest);
}
