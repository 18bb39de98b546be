/*
 * Immutable holder for one token string, stored as given and not validated, so it may be null.
 */
package com.solraria.cosma.core.external;

import androidx.annotation.Keep;

@Keep
public class SessionRequest {
    private final String token;

    public SessionRequest(String token) {
        this.token = token;
    }

    public String getToken(){
        return this.token;
    }
}
