package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance of a Verify cloud service.
 */
@SuppressLint("LongLogTag")
public class CloudAuthenticator implements IMfaAuthenticator {
    /**
     * The identifiable TAG for logging.
     */
    private static final String TAG = "com.ibm.security.verifysdk." + CloudAuthenticator.class.getSimpleName() + "(v2.0.6)";

    /**
     * User friendly name for the account.
     */
    private String accountName;

    /**
     * List of available authentication methods.
     */
    private List<AuthenticationMethod> availableMethods;

    /**
     * List of enrolled authentication methods.
     */
    private List<AuthenticationMethod> enrolledMethods;

    /**
     * Identifier for the service.
     */
    private String identifier;

    /**
     * The name or description of the service.
     */
    private String name;

    /**
     * The authentication token to be used when calling the service API.
     */
    private OAuthToken oauthToken;

    /**
     * Custom theme settings.
     */
    private Map<String, String> theme;

    /**
     * The URI to post an authentication transaction to.
     */
    private String transactionUri;

    /**
     * The registration URI of the service.
     */
    private String registrationUri;

    /**
     * Creator.
     */
    public static final Parcelable.Creator<CloudAuthenticator> CREATOR = new Parcelable.Creator() {
        // Android calls this to rebuild instances from a Parcel. newArray returns an array of
        // nulls of the given size.
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return createArray(size);
        }

        private static CloudAuthenticator fromParcel(Parcel parcel) {
            return new CloudAuthenticator(parcel);
        }

        private static CloudAuthenticator[] createArray(int size) {
            return new CloudAuthenticator[size];
        }
    };

    /**
     * Constructor private due to custom parcelable implementation.
     *
     * @param parcel The parcel containing the authenticator state.
     */
    private CloudAuthenticator(Parcel parcel) {
        // Reads happen in exactly the order writeToParcel writes: identifier, name, accountName,
        // token, theme, transactionUri, registrationUri, then available and enrolled methods.
        // Changing one side alone shifts every later read.
        identifier = parcel.readString();
        name = parcel.readString();
        accountName = parcel.readString();
        // The token crosses the parcel as a Serializable, so OAuthToken must stay serializable.
        oauthToken = (OAuthToken) parcel.readSerializable();
        theme = VerifyUtils.bundleToMap(parcel.readBundle(HashMap.class.getClassLoader()));
        transactionUri = parcel.readString();
        registrationUri = parcel.readString();
        availableMethods = new ArrayList<>();
        // readTypedList fills the new list, so both lists are non-null after unparceling, even
        // when empty.
        parcel.readTypedList(availableMethods, AuthenticationMethod.CREATOR);
        enrolledMethods = new ArrayList<>();
        parcel.readTypedList(enrolledMethods, AuthenticationMethod.CREATOR);
    }

    /**
     * Create a new instance of a service from the loaded meta-data.
     *
     * @param metadata The service meta-data.
     * @param token    The OAuth token to be used for API calls to the service.
     */
    CloudAuthenticator(CloudMetadata metadata, OAuthToken token) {
        VerifyUtils.requireNotNull(metadata, LogHelper.lookupString("Drr9B4W3WMZZdrtKs6rs"));
        VerifyUtils.requireNotNull(token, LogHelper.lookupString("xQXZGaXUKnT3GbNJyXLg"));

        name = metadata.getServiceName();
        registrationUri = metadata.getRegistrationUri();
        transactionUri = metadata.getVerificationsUri();
        theme = metadata.getTheme();
        accountName = metadata.getServiceName();
        oauthToken = token;
        availableMethods = metadata.getAuthenticationMethods();
        enrolledMethods = new ArrayList<>();
        // The token's "id" entry becomes the identifier when present. Otherwise a random UUID is
        // made, so two authenticators built from id-less tokens never share an identifier or
        // getKeyName keys.
        identifier = oauthToken.getAdditionalData().containsKey("id") ? oauthToken.getAdditionalData().get("id").toString() : UUID.randomUUID().toString();
        // At creation only TOTP methods that already carry an id count as enrolled; signature
        // methods always start unenrolled. availableMethods is the same list object the metadata
        // returns, not a new one.
        for (AuthenticationMethod m : availableMethods) {
            if (m instanceof TotpAuthenticationMethod) {
                if (((TotpAuthenticationMethod) m).getId() != null)
                    enrolledMethods.add(m);
            }
        }
    }

    /**
     * Restores an authenticator from its serialized JSON form.
     *
     * @param serialized The serialized service including token data and any runtime information.
     */
    @SneakyThrows
    public CloudAuthenticator(String serialized) {
        try {
            LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
            VerifyUtils.requireNotNull(serialized, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));

            ObjectMapper objectMapper = new ObjectMapper();
            // Members bind by name whatever their visibility, and unknown keys are ignored, so
            // JSON with extra members still loads.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            CloudAuthenticatorLoadingParser parser = objectMapper.readValue(serialized, CloudAuthenticatorLoadingParser.class);

            // Every listed member must be present. Theme is the only optional one, and "id" is
            // bound but never checked.
            VerifyUtils.requireNotNull(parser.identifier, LogHelper.lookupString("Vjh8uqoGhTLf1aBGTIjH"));
            VerifyUtils.requireNotNull(parser.name, LogHelper.lookupString("0G56H0yoF1eousSQucnO"));
            VerifyUtils.requireNotNull(parser.accountName, LogHelper.lookupString("TEsLP7V74DyAoqWnplus"));
            VerifyUtils.requireNotNull(parser.token, LogHelper.lookupString("BQeJJUDl2CgToY6I7x1z"));
            VerifyUtils.requireNotNull(parser.registrationUri, LogHelper.lookupString("jq7JRICIUouzOZge56y8"));
            VerifyUtils.requireNotNull(parser.transactionUri, LogHelper.lookupString("IG70rzHFuY7Be6NLhs7p"));
            VerifyUtils.requireNotNull(parser.availableMethods, LogHelper.lookupString("ECPg3x1LkydITFudkhls"));
            VerifyUtils.requireNotNull(parser.enrolledMethods, LogHelper.lookupString("28LgSmhf2Tq6iXa1AoIm"));

            identifier = parser.identifier;
            name = parser.name;
            accountName = parser.accountName;
            // The token node is turned back into text and parsed by OAuthToken's own String
            // constructor.
            oauthToken = new OAuthToken(parser.token.toString());
            // A missing or JSON null theme gives an empty map rather than null.
            theme = (parser.theme != null && !parser.theme.isNull()) ? VerifyUtils.parseJsonMap(parser.theme.toString()) : new HashMap<>();
            registrationUri = parser.registrationUri;
            transactionUri = parser.transactionUri;
            availableMethods = new ArrayList<>();
            enrolledMethods = new ArrayList<>();

            // Iterate through any methods that are available and add any TOTP and signature methods.
            for (JsonNode node : parser.availableMethods) {
                if (node.get("type").asText().equals(MethodType.totp.toString())) {
                    availableMethods.add(new TotpAuthenticationMethod(node.toString()));
                } else if (node.get("type").asText().equals(MethodType.signature.toString())) {
                    availableMethods.add(new SignatureAuthenticationMethod(node.toString()));
                }
            }

            // Iterate through any methods that are enrolled and add any TOTP and signature methods.
            for (JsonNode node : parser.enrolledMethods) {
                if (node.get("type").asText().equals(MethodType.totp.toString())) {
                    enrolledMethods.add(new TotpAuthenticationMethod(node.toString()));
                } else if (node.get("type").asText().equals(MethodType.signature.toString())) {
                    enrolledMethods.add(new SignatureAuthenticationMethod(node.toString()));
                }
            }
        } catch (IOException e) {
            // Parse failures are wrapped as REGISTRATION_UNABLE_TO_PARSE with the raw input
            // attached under "data".
            VerifySdkException t = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            t.put("data", serialized);
            throw t;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Convert list of authentication methods to json array.
     *
     * @param methods List of AuthenticationMethod items.
     * @return JsonArray object containing list of methods represented as json.
     * @throws JSONException If a json error occurs.
     */
    private static JSONArray toJsonArray(List<AuthenticationMethod> methods) throws JSONException {
        // Only TOTP and signature methods are written; any other method type is skipped and does
        // not survive a serialize/load round trip. Each entry nests type-specific values in a
        // configuration object next to its id, followed by the common fields.
        JSONArray jsonArray = new JSONArray();
        for (AuthenticationMethod m : methods) {
            JSONObject jsonObject = new JSONObject();
            JSONObject configurationObject;
            if (m instanceof TotpAuthenticationMethod) {
                TotpAuthenticationMethod totp = (TotpAuthenticationMethod) m;
                configurationObject = new JSONObject();
                configurationObject.put(LogHelper.lookupString("4rtEjSzzwyFz1EwHtBA5"), totp.getDigits());
                configurationObject.put(LogHelper.lookupString("lyHYcfouA8AvoQkQxSKG"), totp.getSecret());
                configurationObject.put(LogHelper.lookupString("dQ1h2cyUxWZc3nAzD8D4"), totp.getPeriod());
                configurationObject.put(LogHelper.lookupString("tjySppsT3enUOwoC5ldS"), totp.getAlgorithm());
                jsonObject.put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), configurationObject);
                jsonObject.put(LogHelper.lookupString("EsYpamJML3bly7jD2vZ9"), totp.getId());
            } else if (m instanceof SignatureAuthenticationMethod) {
                SignatureAuthenticationMethod signature = (SignatureAuthenticationMethod) m;
                JSONObject additionalData = new JSONObject();
                // Signature additional data is wrapped in a one-element array inside the
                // configuration, e.g. {k: v} becomes [{k: v}].
                for (Map.Entry<String, String> e : signature.getAdditionalData().entrySet()) {
                    additionalData.put(e.getKey(), e.getValue());
                }

                configurationObject = new JSONObject();
                configurationObject.put(LogHelper.lookupString("9l68sQ5TgtFbfI3gDH49"), (new JSONArray()).put(additionalData));
                configurationObject.put(LogHelper.lookupString("tjySppsT3enUOwoC5ldS"), signature.getAlgorithm());
                configurationObject.put(LogHelper.lookupString("LNS6OQRxFALwC3tuk3mu"), new JSONArray(signature.getSupportedAlgorithms().toArray(new String[0])));

                jsonObject.put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), configurationObject);
                jsonObject.put(LogHelper.lookupString("EsYpamJML3bly7jD2vZ9"), signature.getId());
            } else {
                continue;
            }

            // Common fields, reached only by the TOTP and signature branches because of the
            // continue above.
            jsonObject.put(LogHelper.lookupString("7BtfTqaFXjVXdx6xP0UQ"), m.isEnabled());
            jsonObject.put(LogHelper.lookupString("cRKyvJ9Tii3fWU74mU2a"), m.getSubType().toString());
            jsonObject.put(LogHelper.lookupString("7mzykUOKchqgm2z8VrHp"), m.getMethodType().toString());
            jsonObject.put(LogHelper.lookupString("7C1cCgmDtNecyGgqBFkt"), m.getEnrollmentUri());
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The user friendly name of the account.
     *
     * @return The account name.
     */
    @Override
    public String getAccountName() {
        return accountName;
    }

    /**
     * Return a list of available methods for the service, whether they are enrolled or not.
     *
     * @return A list of available authentication methods.
     * @see #getEnrolledMethods()
     */
    @Override
    @JsonSerialize(as = List.class)
    public List<AuthenticationMethod> getAvailableMethods() {
        return availableMethods;
    }

    /**
     * A service is considered to be enrolled when an OTP has been provisioned or when public keys
     * have been provisioned.
     *
     * @return The subset of available methods that <b>are enrolled</b> on this service.
     * @see #getAvailableMethods()
     */
    @Override
    @JsonIgnore
    public List<AuthenticationMethod> getEnrolledMethods() {
        return enrolledMethods;
    }

    /**
     * The unique client id associated to this authenticator.
     *
     * @return The id.
     */
    @Override
    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }

    /**
     * The key name is the identifier and the method subType, dot separated.
     *
     * @param subType The method subType.
     * @return key name, or an empty string if no subType is given.
     */
    @Override
    public String getKeyName(SubType subType) {
        // Example: identifier "abc" with subType fingerprint gives "abc.fingerprint".
        return subType == null ? "" : getIdentifier() + "." + subType.toString();
    }

    /**
     * Returned as the name of the service.
     *
     * @return The service name.
     */
    @Override
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * The OAuth token associated to this authenticator.
     *
     * @return The OAuth token.
     */
    @Override
    @JsonProperty("token")
    @JsonSerialize(as = OAuthToken.class)
    public OAuthToken getOauthToken() {
        return oauthToken;
    }

    @Override
    public String getRegistrationUri() {
        return registrationUri;
    }

    /**
     * A map of custom theme settings that were collected during registration.
     *
     * @return The theme data.
     */
    @Override
    public Map<String, String> getTheme() {
        return theme;
    }

    @Override
    public String getTransactionUri() {
        return transactionUri;
    }

    @Override
    public boolean hasAvailableMethod(SubType subType) {
        if (subType == null)
            return false;

        ListIterator<AuthenticationMethod> iterator = getAvailableMethods().listIterator();
        while (iterator.hasNext()) {
            // Matches on subType alone; enrollment and the enabled flag are not consulted.
            if (iterator.next().getSubType().equals(subType))
                return true;
        }

        return false;
    }

    @Override
    public String serializeToJson() {
        // Defaults to masking both tokens.
        return serializeToJson(true);
    }

    @Override
    @SneakyThrows
    public String serializeToJson(boolean hideSensitiveData) {
        try {
            org.json.JSONObject jsonObject;
            ObjectMapper objectMapper = new ObjectMapper();
            // Dates are written as ISO-8601 text instead of epoch numbers.
            objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            objectMapper.setDateFormat(new ISO8601DateFormat());
            // Jackson writes the base properties first. Both method lists are then dropped and
            // replaced with the toJsonArray shape, which is what the String constructor parses
            // back.
            ObjectWriter detailWriter = objectMapper.writer();

            // First convert base elements.
            jsonObject = new org.json.JSONObject(detailWriter.writeValueAsString(this));

            // Remove the method lists; they are added below in their own format.
            jsonObject.remove("availableMethods");
            jsonObject.remove("enrolledMethods");

            // Now convert availableMethods list.
            JSONArray jsonArray = toJsonArray(availableMethods);
            // For serializeToJson(false) output to load again, these keys must resolve to the
            // names CloudAuthenticatorLoadingParser binds.
            jsonObject.put(LogHelper.lookupString("FECBPAtIW5ZHzHcJ4bBP"), jsonArray);

            // Now convert enrolledMethods list.
            jsonArray = toJsonArray(enrolledMethods);
            jsonObject.put(LogHelper.lookupString("actBcf2sNfUYQmLmIQGf"), jsonArray);

            // Format with no whitespace.
            String returnValue = jsonObject.toString();

            if (hideSensitiveData) {
                // Masking keeps only the last four characters of each token and swaps the rest for
                // twelve asterisks. For example, a 20-character token becomes "************" plus
                // its last 4 characters. Tokens of 4 characters or fewer are left as they are. The
                // swap is a plain text replace over the whole JSON, so any other place holding the
                // same prefix is masked too.
                char[] characters = new char[12];
                Arrays.fill(characters, '*');

                String fullAccessToken = null;
                if (getOauthToken() != null)
                    fullAccessToken = getOauthToken().getAccessToken();

                if (fullAccessToken != null && fullAccessToken.length() > 4)
                    returnValue = returnValue.replace(fullAccessToken.substring(0, fullAccessToken.length() - 4), new String(characters));

                String fullRefreshToken = null;
                if (getOauthToken() != null)
                    fullRefreshToken = getOauthToken().getRefreshToken();

                if (fullRefreshToken != null && fullRefreshToken.length() > 4)
                    returnValue = returnValue.replace(fullRefreshToken.substring(0, fullRefreshToken.length() - 4), new String(characters));

            }

            return returnValue;
        } catch (JsonProcessingException | JSONException e) {
            throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public void setAccountName(String accountName) {
        // Null is ignored and the previous name is kept.
        if (accountName != null) {
            this.accountName = accountName;
        }
    }

    @Override
    @JsonIgnore
    public void setAvailableMethods(List<AuthenticationMethod> authenticationMethods) {
        availableMethods = VerifyUtils.copyParcelableList(authenticationMethods, AuthenticationMethod.CREATOR);
    }

    @Override
    public void setEnrolledMethods(List<AuthenticationMethod> authenticationMethods) {
        enrolledMethods = VerifyUtils.copyParcelableList(authenticationMethods, AuthenticationMethod.CREATOR);
    }

    @Override
    public void setOAuthToken(OAuthToken oAuthToken) {
        // Null is accepted; serializeToJson checks for a null token before masking.
        oauthToken = oAuthToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private Parcel constructor.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(accountName);
        dest.writeSerializable(oauthToken);
        dest.writeBundle(VerifyUtils.mapToBundle(theme));
        dest.writeString(transactionUri);
        dest.writeString(registrationUri);
        dest.writeTypedList(availableMethods);
        dest.writeTypedList(enrolledMethods);
    }

    /**
     * Binding shape for the String constructor. The token, theme and method lists stay raw JSON
     * nodes so each can go to its own parser.
     */
    private static class CloudAuthenticatorLoadingParser {
        @JsonProperty("accountName")
        String accountName;

        @JsonProperty("availableMethods")
        JsonNode[] availableMethods;

        @JsonProperty("enrolledMethods")
        JsonNode[] enrolledMethods;

        @JsonProperty("id")
        String id;

        @JsonProperty("identifier")
        String identifier;

        @JsonProperty("name")
        String name;

        @JsonProperty("registrationUri")
        String registrationUri;

        @JsonProperty("theme")
        JsonNode theme;

        @JsonProperty("token")
        JsonNode token;

        @JsonProperty("transactionUri")
        String transactionUri;
    }
}
