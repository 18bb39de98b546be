package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Interface that defines methods to retrieve Virtual keys
 */
@SuppressWarnings("WeakerAccess") // We must be publicly available
@Keep
public interface VirtualKeyRepository extends Parcelable
{

    /**
     * Gets VirtualKeys by vin
     *
     * @param vin the vin
     * @return virtual keys for the vin
     */
    @NonNull
    Single<List<VirtualKeyPrivate>> getVirtualKey(final String vin);


    /**
     * Gets VirtualKey by vin
     *
     * @param vin      the vin
     * @param forceApi retrieve or not data from api
     * @return virtual key for the vin
     */
    @NonNull
    Single<VirtualKeyPrivate> getVirtualKey(final String vin, boolean forceApi);

    /**
     * Refreshes the list of VirtualKeys
     *
     * @return list of virtual keys
     */
    @NonNull
    Single<List<VirtualKeyPrivate>> refreshVirtualKeys();


    /**
     * Retrieves list of VirtualKeys
     *
     * @return list of virtual keys
     */
    @NonNull
    Flowable<List<VirtualKeyPrivate>> getVirtualKeys();

    /**
     * Retrieves list of local VirtualKeys
     *
     * @return list of local virtual keys
     */
    @NonNull
    Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys();

    /**
     * Updates the given VirtualKeys
     *
     * @param list virtual keys to update
     * @return updated virtual keys
     */

    @NonNull
    Single<List<VirtualKeyPrivate>> updateVirtualKeys(@Nullable List<VirtualKeyPrivate> list);

    /**
     * Creates a virtual key on a vehicle.
     *
     * @return Server response.
     */
    @NonNull
    Single<VirtualKeyPrivate> createVirtualKey(
            @NonNull CreateVirtualKeyJsonRequest createVirtualKeyJsonRequest);

    /**
     * Updates a virtual key.
     *
     * @param updateVirtualKey virtual key credentials
     */
    @NonNull
    Single<VirtualKeyPrivate> updateVirtualKey(@NonNull final UpdateVirtualKeyJsonRequest updateVirtualKey);


    /**
     * Revoke virtual key
     *
     * @param virtualKey The virtual key to revoke
     * @return result of the revocation
     */
    @NonNull
    Single<VirtualKeyRevocationResult> revokeVirtualKey(@NonNull final RevokeVirtualKeyJsonRequest virtualKey);

    // ---- Cache part

    /**
     * Evict all data from cache
     */
    void evictAll();

}
