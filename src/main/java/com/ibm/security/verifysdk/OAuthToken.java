package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an OAuth token.
 */
@JsonPropertyOrder({"accessToken", "refreshToken", "createdOn", "expiresOn", "scope", "tokenType"})
@SuppressLint("LongLogTag")
public class OAuthToken implements Serializable {

	private static final long serialVersionUID = 8878816365662243844L;
	/**  Context for logging */
	private static final String logTag = "com.ibm.security.verifysdk." + OAuthToken.class.getSimpleName() + "(v2.0.6)";

	/**
	 * Object mapper for parsing the JSON.
	 */
	private static class OAuthTokenParser {
		@JsonProperty("tokenType")
		String tokenType;

		@JsonProperty("accessToken")
		String accessToken;

		@JsonProperty("refreshToken")
		String refreshToken;

		@JsonProperty("scope")
		private JsonNode scopeNode;

		/**
		 * Scope may arrive either as a JSON array or as a space-separated string. It is an empty
		 * array when absent. An empty string yields one empty element.
		 */
		public String[] getScope() {
			if(scopeNode!=null) {
				if(scopeNode.isArray()) {
					ArrayList<String> array = new ArrayList<>();
					for (final JsonNode objNode : scopeNode) {
						array.add(objNode.asText());
					}
					return array.toArray(new String[0]);
				} else {
					return scopeNode.asText().split(" ");
				}
			} else return new String[0];
		}

		@JsonProperty("expiresIn")
		int expiresIn;

		@JsonProperty("createdOn")
		Date createdOn;

		@JsonProperty("expiresOn")
		Date expiresOn;

		@JsonProperty("created_on")
		Date created_on;

		@JsonProperty("expires_on")
		Date expires_on;

		@JsonProperty("access_token")
		String access_token;

		@JsonProperty("refresh_token")
		String refresh_token;

		@JsonProperty("token_type")
		String token_type;

		@JsonProperty("expires_in")
		int expires_in;

		@JsonProperty("error")
		String error;

		@JsonProperty("error_description")
		String error_description;
	}

	// Both dates default to construction time. createdOn keeps this value when neither created_on
	// nor createdOn is present.
	private Date expiresOn = new Date(System.currentTimeMillis());
	private Date createdOn = new Date(System.currentTimeMillis());
	private String accessToken;
	private String refreshToken;
	private String[] scope;
	private String tokenType;

	private Map<String, Object> additionalData;

	/**
	 * Creates a new instance of {@link OAuthToken} by parsing the provided JSON string.
	 * @param json The JSON string.
	 * @throws VerifySdkException If the JSON cannot be parsed.
	 */
	@SneakyThrows
	public OAuthToken(String json) throws VerifySdkException {
		LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
		try {
			VerifyUtils.requireNotNull(json, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));
			ObjectMapper mapper = new ObjectMapper();
			// ANY visibility lets Jackson fill the parser's non-public fields without setters.
			// Ignoring unknown properties keeps extra server fields from aborting the parse.
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			OAuthTokenParser parser = mapper.readValue(json, OAuthTokenParser.class);
			TypeReference<HashMap<String,Object>> typeRef = new TypeReference<HashMap<String,Object>>() {};
			// The same JSON is read a second time into a plain map so that fields the parser does
			// not model are kept. The removals below strip fixed keys from it.
			additionalData = mapper.readValue(json, typeRef);

			// The camelCase key wins over the snake_case key. If neither is present, an
			// IllegalArgumentException is thrown, and the catch below rethrows it as
			// VerifySdkException.
			accessToken = parser.accessToken != null ? parser.accessToken : parser.access_token != null ? parser.access_token : null;
			if (accessToken == null) {
				throw new IllegalArgumentException(LogHelper.lookupString("5BGfDMlGUeoB3O3YfVQ2"));
			}
			// The refresh token is never null; it becomes an empty string when absent.
			refreshToken = parser.refreshToken != null ? parser.refreshToken : parser.refresh_token != null ? parser.refresh_token : "";

			// Relative lifetimes take precedence over absolute dates, in the order expiresIn,
			// expires_in, expires_on, expiresOn. A value of 0 counts as absent because that is the
			// int default. The 1000L keeps the sum in long arithmetic; for example, 3600 seconds
			// becomes now plus 3,600,000 ms.
			if (parser.expiresIn != 0) {
				expiresOn = new Date(System.currentTimeMillis() + (parser.expiresIn * 1000L));
			} else if (parser.expires_in != 0) {
				expiresOn = new Date( System.currentTimeMillis() + (parser.expires_in * 1000L));
			} else if (parser.expires_on != null) {
				expiresOn = parser.expires_on;
			} else if(parser.expiresOn != null) {
				expiresOn = parser.expiresOn;
			} else {
				throw new IllegalArgumentException(LogHelper.lookupString("2LM39kLfI1Gzy5u8SBJj"));
			}

			if (parser.created_on != null) {
				createdOn = parser.created_on;
			} else if (parser.createdOn != null) {
				createdOn = parser.createdOn;
			}
			// token_type is checked first, otherwise the value falls back to Bearer.
			tokenType = parser.token_type != null ? parser.token_type : parser.tokenType != null ? parser.tokenType : "Bearer";
			scope = parser.getScope();

			additionalData.remove(LogHelper.lookupString("R4wxq1KhjWf2RpGEArhH"));
			additionalData.remove(LogHelper.lookupString("MpwYJbNs9mszG6FfzlmP"));
			additionalData.remove(LogHelper.lookupString("7NOQzya7AsEoJ9P3BqbD"));
			additionalData.remove(LogHelper.lookupString("GvQEPppOWCmETCe0rbrK"));
			additionalData.remove(LogHelper.lookupString("wmahl1IiOlFp3211kDqZ"));
			additionalData.remove(LogHelper.lookupString("3sBzkIed78FgW86i8OPO"));
			additionalData.remove(LogHelper.lookupString("k84C6DwcnpTScZJLOX4h"));
			additionalData.remove(LogHelper.lookupString("PbLVAQdfFRQGly5oGFkl"));
			additionalData.remove(LogHelper.lookupString("r5C1f335jX7QXm3LV28Z"));
			additionalData.remove(LogHelper.lookupString("JekhsBLMLOikjBKDoafR"));
			additionalData.remove(LogHelper.lookupString("GktZNW8d0CcViCnZFQhg"));
			additionalData.remove(LogHelper.lookupString("me3mRSBXCzai4p4iyRXG"));
			additionalData.remove(LogHelper.lookupString("XYEB4tcE7M9CRN4TvGSF"));
			additionalData.remove(LogHelper.lookupString("vv06O2bxORTrD8ccS2Yg"));
			additionalData.remove(LogHelper.lookupString("v1yiaqGfcJqIpERXwoVg"));

		} catch (IOException | IllegalArgumentException e) {
			// I/O errors and missing required fields both surface as REGISTRATION_UNABLE_TO_PARSE.
			// The raw server response is attached to the exception.
			VerifySdkException vE = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
			vE.put("server_response", json);
			throw vE;
		} finally {
			LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
		}
	}

	/**
	 * Combines the token type and access token to create a header to use in HTTPS calls.
	 * @return The authorization header containing the token type and access token.
	 */
	public String createAuthorizationHeader() {
		return tokenType + " " + accessToken;
	}

	/**
	 * Gets the access token.
	 * @return The access token as a string.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Gets any additional data from the token returned in the JSON.
	 */
	@JsonAnyGetter
	public Map<String, Object> getAdditionalData() {
		return additionalData;
	}

	/**
	 * Gets the date that this access token was issued on.
	 * @return The date the token was issued on as a {@link java.util.Date} object.
	 */
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * Gets the date that this access token expires on.
	 * @return The date the token expires on as a {@link java.util.Date} object.
	 */
	public Date getExpiresOn() {
		return expiresOn;
	}

	/**
	 * Gets the refresh token.
	 * @return The refresh token as a string.
	 */
	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Gets the scope.
	 * @return The scope as an array of strings.
	 */
	public String[] getScope() {
		return scope;
	}

	/**
	 * Gets the token type.
	 * @return The token type as a string, usually Bearer.
	 */
	public String getTokenType() {
		return tokenType;
	}

	/**
	 * Gets whether or not the token has expired.
	 * @return True if the token has expired, otherwise false.
	 */
	public boolean hasTokenExpired() {
		// A token whose expiry equals the current millisecond is not yet expired.
		return expiresOn.before(new Date(System.currentTimeMillis()));
	}

	/**
	 * Serialize to a JSON format.
	 * @return The current token represented using a JSON string.
	 * @throws VerifySdkException thrown if the JSON cannot be output.
	 */
	public String serializeToJson() throws VerifySdkException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Dates are written as ISO 8601 text rather than epoch milliseconds.
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setDateFormat(new ISO8601DateFormat());
            String rawJson = mapper.writeValueAsString(this);
            JSONObject jsonObject = new JSONObject(rawJson);
            // Each additionalData entry is written last, so it replaces any token field that has
            // the same key.
            for(Map.Entry<String, Object> entry : additionalData.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject.toString();
        } catch (JsonProcessingException | JSONException e) {
            throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, Objects.requireNonNull(e.getMessage()));
        }
	}

	/**
	 * Checks to see if a refresh is due because 90% of the total allowed time has been passed.
	 *
	 * @return True if a refresh is necessary and a token refresh should be made, otherwise False.
	 */
	public boolean shouldRefresh() {
		LogHelper.lookupString("Qy4FO2otRrdBss0vLF5E");
		try {
			// Refresh is due once 90% of the lifetime from createdOn to expiresOn has passed. For
			// example, createdOn 0 ms and expiresOn 3,600,000 ms put the trigger at 3,240,000 ms,
			// so a one-hour token refreshes after 54 minutes.
			long triggerRefreshTime = (long) (createdOn.getTime() + ((expiresOn.getTime() - createdOn.getTime()) * .9));
			long currentTime = System.currentTimeMillis();
			return (currentTime > triggerRefreshTime);
		} finally {
			LogHelper.lookupString("Kvi0lH1s01VIrFQ4GLIG");
		}
	}

}
