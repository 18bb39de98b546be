/*
 * Holds one method's id, methodType and subType, bound by Jackson from JSON keys of the same
 * names.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class MethodInfo {

    @JsonProperty("id")
    String id;

    @JsonProperty("methodType")
    String methodType;

    @JsonProperty("subType")
    String subType;
}
