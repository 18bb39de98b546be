package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class ErrorResponse {
    
    @JsonProperty("error_description")
    private String errorDescription;
    
    @JsonProperty("messageDescription")
    private String messageDescription;
    
    @JsonProperty("error")
    private String error;
    
    @JsonProperty("messageId")
    private String messageId;
    
    /**
     * Returns a description about the error returned. 
     * @return The description about the error message.
     * 
     */
    public final String getDescription() {
    	// messageDescription takes precedence over error_description. With neither present the
    	// result is "", never null.
    	if (this.messageDescription != null)
    		return this.messageDescription;
    	else if (this.errorDescription != null)
    		return this.errorDescription;

    	return "";
    }
    
    /**
     * Returns an error unique identifier.
     * @return An error unique identifier.
     * 
     */
    public final String getErrorId() {
    	// messageId takes precedence over error, and the result falls back to "" rather than null.
    	if (this.messageId != null)
    		return this.messageId;
    	else if (this.error != null)
    		return this.error;
    	
    	return "";
    }
}
