/*
 * Immutable token holder whose private constructor leaves the static with factory as the only way
 * to create an instance. The token is stored unchecked.
 */
package com.solraria.cosma.core.external;

import androidx.annotation.Keep;

@Keep
public class SessionResponse {

    private final String token;

    private SessionResponse(String token) {
        this.token = token;
    }

    public static SessionResponse with(String token) {
        return new SessionResponse(token);
    }

    public String getToken(){
        return this.token;
    }
}
