package com.solraria.cosma.honda.rke;

import androidx.annotation.Keep;

import io.reactivex.Flowable;

/**
 * Only reports window state; it sends no RKE commands itself.
 */
@Keep
public interface RkeInfoController {

    /**
     * Returns information if the window is stopped in the current car interaction.
     *
     * @return All relevant updates ({@code true} if window stopped).
     */
    Flowable<Boolean> windowStopped();
}
