package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Interface that defines methods to retrieve ECU messages
 */
@SuppressWarnings("WeakerAccess") // We must be publicly available
@Keep
public interface EcuMessageRepository extends Parcelable
{

    /**
     * Retrieves ECU messages for the given vins.
     *
     * @param vins vin list where ECU messages will be retrieved
     * @return ECU messages
     */
    @NonNull
    Single<List<EcuMessagePrivate>> getEcuMessages(List<String> vins);

    /**
     * Retrieves ECU messages.
     *
     * @return ECU messages
     */
    @NonNull
    Flowable<List<EcuMessagePrivate>> getEcuMessages();

    /**
     * Retrieves ECU messages by ecu message id.
     *
     * @param messageId The ecu message ID
     * @return ECU messages
     */
    @NonNull
    Flowable<List<EcuMessagePrivate>> getEcuMessages(String messageId);

    // ---- Cache part

    /**
     * Evict all data from cache
     */
    void evictAll();
}
