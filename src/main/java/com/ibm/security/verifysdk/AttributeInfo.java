/*
 * A Jackson data holder that fills each field from the same-named JSON key; values becomes a
 * string array.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class AttributeInfo {

    @JsonProperty("transactionId")
    String transactionId;

    @JsonProperty("uri")
    String uri;

    @JsonProperty("dataType")
    String dataType;

    @JsonProperty("values")
    String[] values;
}
