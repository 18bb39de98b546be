package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.solraria.kaas.core.EcuCommandPrivate;

import io.reactivex.Single;

import java.util.List;

/**
 * Interface that defines methods to handle ECU commands
 */
@SuppressWarnings("WeakerAccess") // We must be publicly available
@Keep
public interface EcuCommandRepository extends Parcelable
{

    /**
     * Sends the list of ECU commands to api
     *
     * @param ecuCommands list to be send
     * @return the completion of the operation
     */
    @NonNull
    Single<Boolean> sendEcuCommands(@NonNull List<EcuCommandPrivate> ecuCommands);

    // ---- Cache part

    /**
     * Evict all data from cache
     */
    void evictAll();
}
