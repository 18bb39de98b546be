/*
 * Exception that carries an ErrorCode, a message that can be replaced, and a map of extra
 * properties. Constructors without a code use GENERAL_ANY_ERROR. Code-based ones take the code's
 * description and fill "%1$s" with an optional parameter. When the cause is a retrofit
 * HttpException with an error body, the message becomes the server's description parsed through
 * ErrorResponse. getMessage returns this message, not Throwable's own, and toString prints the
 * code, message and properties indented, masking quoted token and code values.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * VerifySdkException encapsulates Error Response from server as well
 * as error encountered during processing the request at client side.
 */
public class VerifySdkException extends Exception {
    /**
	 * Serial ID
	 */
	private static final long serialVersionUID = -4432190079701305045L;

	/**
	 * Keys like these name entries in the properties map filled by put, although the map accepts
	 * any string key.
	 */
	public static final String KEY_AUTHENTICATORID = "authenticatorId";
	
	public static final String KEY_COUNTER = "counter";
	
	public static final String KEY_SECRET = "secret";
	
	public static final String KEY_IGNORESSL = "ignoreSsl";

	public static final String KEY_NETWORK_RESPONSE_HEADER = "networkResponseHeader";
	
	public static final String KEY_HTTP_CODE = "http_code";
	
	public static final String KEY_HTTP_METHOD = "http_method";
	
	public static final String KEY_SERVER_RESPONSE = "server_response";
	
	public static final String KEY_MESSAGE_PROMPT = "messagePrompt";
	
	public static final String KEY_MESSAGE_DESCRIPTION = "messageDescription";

	public static final String KEY_MESSAGE_ID = "messageId";
	
	public static final String KEY_DIGITS = "digits";
	
	public static final String KEY_REQUEST_OBJECT = "requestObject";
	
	public static final String KEY_ENROLLMENT_ENDPOINT = "enrollmentEndpoint";
	
	public static final String KEY_POLICY_ENDPOINT = "policyEndpoint";
	
	public static final String KEY_TRANSCATION_ENDPOINT = "transactionEndpoint";
	
	public static final String KEY_DISCOVERY_MECHANISMS = "discoveryMechanisms";
	
	public static final String KEY_AUTHENTICATOR = "authenticator";
	
	public static final String KEY_AUTH_REQUIRED = "authenticationRequired";
	
	public static final String KEY_TRANSACTION_ID = "transaction_id";

	public static final String KEY_QRCODE_TYPE = "qr_code_type";

	public static final String KEY_QRCODE_RESULT = "qr_code_result";

	public static final String KEY_SCOPE = "scope";
	
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	
	public static final String KEY_CLIENT_ID = "clientId";
	
	public static final String KEY_ALGORITHM = "algorithm";
	
	public static final String KEY_SUPPORTED_ALGORITHMS = "supportedAlgorithms";
	
	public static final String KEY_ENDPOINT_URL = "endpointUrl";
	
	public static final String KEY_TRANSACTION_URL = "transactionsUrl";
	
	public static final String KEY_ISSUER = "issuer";
	
	public static final String KEY_TYPE = "type";
	
	public static final String KEY_SUBTYPE = "subType";

	public static final String KEY_CALLBACK = "callback";

	public static final String KEY_CODE = "code";

	public static final String KEY_METHOD = "method";

	public static final String KEY_DATA = "data";
	
	public static final String KEY_NAME = "name";
	
	public static final String KEY_USERNAME = "username";
	
	public static final String KEY_PASSWORD = "password";
	
	public static final String KEY_USERACTION="userAction";
	
	public static final String KEY_ENROLMENT_TYPE="enrollmentType";
	
	public static final String KEY_ENABLED="enabled";
	
	public static final String KEY_ENROLMENT="enrolment";

    /**
     * Every constructor that takes a code calls its getDescription(), so a null code fails during
     * construction.
     */
    private final ErrorCode errorCode;

    /**
     * Not final because applyServerError may overwrite it after the constructor has set it.
     */
    private String errorMessage;
    

	/**
	 * A HashMap, so null values are allowed and the property order in toString is not fixed.
	 */
	private final Map<String, Object> propertiesMap = new HashMap<String, Object>();

    public VerifySdkException(final String errorMessage) {
        super();
        
        this.errorCode = ErrorCode.GENERAL_ANY_ERROR;
        this.errorMessage = errorMessage;
    }
    
    public VerifySdkException(final String errorMessage, final Throwable cause) {
        super(cause);
        
        this.errorCode = ErrorCode.GENERAL_ANY_ERROR;
        this.errorMessage = errorMessage;
        this.applyServerError(cause);
    }
    
    /**
     * The cause must be non-null, because its getMessage() is read directly.
     */
    public VerifySdkException(final Throwable cause) {
        super(cause);
        
        this.errorCode = ErrorCode.GENERAL_ANY_ERROR;
        this.errorMessage = cause.getMessage();
        this.applyServerError(cause);
    }
    
	public VerifySdkException(final ErrorCode errorCode) {
        super();
        
        this.errorCode = errorCode;
        this.errorMessage = errorCode.getDescription();
    }
	
	/**
	 * With a null parameterValue this gives the same message as the code-only constructor.
	 */
	public VerifySdkException(final ErrorCode errorCode, final String parameterValue) {
		super();
        
        this.errorCode = errorCode;
        this.errorMessage = describe(errorCode, parameterValue);
	}
	
	public VerifySdkException(final Throwable cause, final ErrorCode errorCode) {
        super(cause);

        this.errorCode = errorCode;
        this.errorMessage = errorCode.getDescription();
        this.applyServerError(cause);
	}
	
	/**
	 * The server's error body, when present, takes precedence over the formatted description set
	 * just before.
	 */
	public VerifySdkException(final Throwable cause, final ErrorCode errorCode, final String parameterValue) {
        super(cause);

        this.errorCode = errorCode;
        this.errorMessage = describe(errorCode, parameterValue);
        this.applyServerError(cause);
	}
	
	// Each "%1$s" in the description is replaced literally by parameterValue; a null
	// parameterValue leaves the description as it is.
	private static String describe(final ErrorCode errorCode, final String parameterValue) {
		// The replacement is literal, not String.format, so a description such as "Missing %1$s"
		// with "clientId" becomes "Missing clientId", and any other specifiers stay as written.
		return parameterValue == null ? errorCode.getDescription() : errorCode.getDescription().replace("%1$s", parameterValue);
	}

	// Uses the description from the server's error body, if the cause carries one.
	private void applyServerError(Throwable cause) {
		try {
	        // Only retrofit HttpException causes are inspected, and a response without an error
	        // body leaves the message unchanged.
	        if (cause instanceof retrofit2.HttpException && Objects.requireNonNull(((retrofit2.HttpException)cause).response()).errorBody() != null) {
	        	// string() reads and consumes the OkHttp body, so it cannot be read a second time
	        	// elsewhere.
	        	String responseBodyString = Objects.requireNonNull(((retrofit2.HttpException)cause).response()).errorBody().string();
	        	// The default ObjectMapper fails on unknown JSON fields. Its
	        	// JsonProcessingException is an IOException, so the catch below then keeps the
	        	// earlier message.
	        	ErrorResponse response = new ObjectMapper().readValue(responseBodyString, ErrorResponse.class);
	        	// messageDescription wins over error_description, and with neither present the
	        	// message becomes "". For example,
	        	// {"messageDescription":"A","error_description":"B"} gives "A".
	        	this.errorMessage = response.getDescription();
	        }
		} catch (IOException e) {
			
		}
	}
	
	public ErrorCode getErrorCode() {
        return this.errorCode;
    }
	
	@Override
	public String getMessage() {
        return this.errorMessage;
    }
	
	/**
	 * Returns the live map, so changes made through it show up in toString.
	 */
	public Map<String, Object> getProperties() {
		
        return this.propertiesMap;
    }
	
	/**
	 * A null key throws IllegalArgumentException, a null value is stored, and reusing a key
	 * replaces its value.
	 */
	public void put(final String key, final Object value) {
        VerifyUtils.requireNotNull(key, LogHelper.lookupString("vK9SOkYSxERw2YDfDyP4"));

        this.propertiesMap.put(key, value);
    }
    
    /**
     * Masks tokens and codes with asterisks to protect sensitive info.
     */
    @Override
    public String toString() {
    	final StringBuilder sb = new StringBuilder();
        // Nesting uses 2, 4 and 6 spaces for the object, its fields and each property.
        final String space = "  ";
        final String nextLevelSpace = space + space;
        final String propertyIndent = nextLevelSpace + space;
        final String lineSeparator = System.getProperty("line.separator");

        sb.append(VerifySdkException.class.getName());
        sb.append(space).append("Object {").append(lineSeparator);

        if(this.errorCode != null) {
	        sb.append(nextLevelSpace).append("code: ").append(this.errorCode.getCode()).append(lineSeparator);
	        sb.append(nextLevelSpace).append("description: ").append(this.errorMessage).append(lineSeparator);
        }

        if(!this.propertiesMap.isEmpty()) {
            // {a=1, b=2} becomes "{", then "a = 1", "b = 2" and "}" on separate lines, each
            // indented six spaces. Any "=" or ", " inside keys or values is rewritten too.
            String properties = this.propertiesMap.toString()
                    .replaceAll("=", " = ")
                    .replaceAll("^\\{", "\\{" + lineSeparator + propertyIndent)
                    .replaceAll("\\}$", lineSeparator + propertyIndent + "\\}")
            		.replaceAll(", ", lineSeparator + propertyIndent);
	        sb.append(nextLevelSpace).append("properties: ").append(properties).append(lineSeparator);
        }

        sb.append(space).append("}");

		// Masks only quoted JSON pairs, for example inside a stored server response.
		// "access_token":"abcdefgh1234" becomes "access_token":"******************1234". Values
		// must end in four alphanumerics after at least one other character, so shorter values are
		// left as they are.
		return sb.toString()
				.replaceAll("_token\":\"[^\"]+([a-zA-Z0-9]{4})\"", "_token\":\"******************$1\"")
				.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"","\"code\":\"******************$1\"");
    }

}
