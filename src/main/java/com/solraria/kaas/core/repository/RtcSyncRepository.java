package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * Interface that defines methods to retrieve RtcSync message
 */
@SuppressWarnings("WeakerAccess") // We must be publicly available
@Keep
public interface RtcSyncRepository extends Parcelable
{

    /**
     * Requests the RtcSync message
     *
     * @param rtcSyncJsonRequest Request JSON object
     */
    @NonNull
    Single<RtcSyncPrivate> getRtcSync(@NonNull RtcSyncJsonRequest rtcSyncJsonRequest);

}
