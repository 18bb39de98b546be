package com.solraria.cosma.honda.remotecharge;

import androidx.annotation.Keep;

import com.solraria.cosma.honda.busy.BusyStatus;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Provides function to start or stop charge immediately, as well
 * as a method to set the minimum and maximum percentage charge.
 */
@Keep
public interface RemoteChargeController {

    /**
     * Function immediately starts charging.
     *
     * @return {@link ChargeResponse} starting with {@link ChargeResponse#CHARGE_FAILURE} if the
     * charge could not be started.
     */
    Single<ChargeResponse> startCharging();

    /**
     * Function immediately stops charging.
     *
     * @return {@link ChargeResponse} starting with {@link ChargeResponse#CHARGE_FAILURE} if the
     * charge could not be stopped.
     */
    Single<ChargeResponse> stopCharging();

    /**
     * Sets the maximum and minimum charge value within a single carinteraction.
     *
     * @param min    Minimum charge to bet set.
     * @param max    Maximum charge to be set.
     * @return {@link ChargeResponse} of the setting.
     */
    Single<ChargeResponse> setMaxCharge(int min, int max);

    /**
     * Busy-status of the library related to remoteCharge.
     * @return Updates of the {@link BusyStatus}.
     */
    Flowable<BusyStatus> busyNotification();

}
