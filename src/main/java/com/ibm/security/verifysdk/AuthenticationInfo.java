/*
 * A Jackson data holder that fills each field from the same-named JSON key; keyHandles is an array
 * and the rest are single strings.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class AuthenticationInfo {

    @JsonProperty("type")
    String type;

    @JsonProperty("mechanism")
    String mechanism;

    @JsonProperty("location")
    String location;

    @JsonProperty("serverChallenge")
    String serverChallenge;

    @JsonProperty("keyHandles")
    String[] keyHandles;

}
