package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Verify Notification transaction information.
 * <p>
 * Holds fields from the JSON containing transaction information.
 * </p>
 * <p>
 * Note: this class exists solely for package use and is <b>not</b> exposed.
 * </p>
 */
@SuppressWarnings("FieldMayBeFinal")
class TransactionInfo
{
    /**
     * Unique identifier for transaction.
     */
    @JsonProperty("transactionId")
    String transactionId;

    /**
     * URI of the authentication policy used for transaction.
     */
    @JsonProperty("authnPolicyURI")
    String authnPolicyUri;

    /**
     * Request URL of the transaction.
     */
    @JsonProperty("requestUrl")
    String requestUrl;

    /**
     * Creation time of the transaction.
     */
    @JsonProperty("creationTime")
    Date creationTime;
}
