package com.solraria.cosma.core.external;

import androidx.annotation.Keep;

import g.a.h_2;
import g.a.x;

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
    h_2<Boolean> requestUserAuthentication();

    /**
     * Requests cancelling the current user authentication
     *
     * @return true if cancellation was successful / false otherwise
     */
    x<Boolean> requestCancelAuthentication();

}
