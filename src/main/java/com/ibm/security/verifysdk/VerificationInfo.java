package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Jackson binds these fields from JSON. transactionInfo comes from the key "transactionData" and
 * methodInfo from the key "authenticationMethods".
 */
class VerificationInfo {
	
	/**
	 * Transaction id for verification pending request
	 */ 
    @JsonProperty("id")
    String id;

    /**
     * Creation time of verification pending request
     */
    @JsonProperty("creationTime")
    Date creationTime;

    /**
     * Transaction information in Verification pending request
     */
    @JsonProperty("transactionData")
    String transactionInfo;

    /**
     * authentication methods info for verification pending request
     */
    @JsonProperty("authenticationMethods")
    MethodInfo[] methodInfo;
}
