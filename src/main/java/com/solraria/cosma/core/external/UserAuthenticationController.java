package com.solraria.cosma.core.external;

import androidx.annotation.Keep;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Cancelling reports whether the cancel itself worked, separately from the result of the
 * authentication request.
 */
@Keep
public interface UserAuthenticationController {

    /**
     * Requests user authentication
     *
     * @return Boolean if user authentication was successful
     */
    Flowable<Boolean> requestUserAuthentication();

    /**
     * Requests cancelling the current user authentication
     *
     * @return true if cancellation was successful / false otherwise
     */
    Single<Boolean> requestCancelAuthentication();

}
