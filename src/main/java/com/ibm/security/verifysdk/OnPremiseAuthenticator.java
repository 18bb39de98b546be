/*
 * Holds one on-premise MFA account: its name, account name, endpoint URIs, theme map, OAuth token,
 * available and enrolled authentication methods, client ID and SSL flag. An instance is built in
 * one of three ways: from fetched metadata plus a token, from JSON in the shape serializeToJson
 * writes, or from a Parcel filled by writeToParcel. The JSON constructor reads into the private
 * parser class, checks the required fields, then rebuilds each method by its "type" value.
 * serializeToJson writes the object with Jackson, replaces both method lists with arrays built by
 * toJsonArray, and can mask token text. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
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
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An On-Premise authenticator account, holding its metadata and an OAuth token.
 */
@SuppressLint("LongLogTag")
public class OnPremiseAuthenticator implements IMfaAuthenticator {

    /** Human-readable tag for filtering log messages. */
    private static final String TAG = "com.ibm.security.verifysdk." + OnPremiseAuthenticator.class.getSimpleName() + "(v2.0.6)";

    /**
     * Creates instances of this class from a Parcel.
     */
    public static final Parcelable.Creator<OnPremiseAuthenticator> CREATOR = new Parcelable.Creator<OnPremiseAuthenticator>() {

        @Override
        public final OnPremiseAuthenticator createFromParcel(Parcel parcel) {
            // Hands off to the private Parcel constructor, which reads the values back in the
            // order writeToParcel wrote them.
            return fromParcel(parcel);
        }

        @Override
        public final OnPremiseAuthenticator[] newArray(int size) {
            // Gives an array of the requested length whose elements all start as null.
            return createArray(size);
        }

        private OnPremiseAuthenticator fromParcel(Parcel parcel) {
            return new OnPremiseAuthenticator(parcel);
        }
        private OnPremiseAuthenticator[] createArray(int size) {
            return new OnPremiseAuthenticator[size];
        }
    };

    /** The list of metadata describing methods available to the account. */
    private List<AuthenticationMethod> availableMethods = new ArrayList<>();

    /** The account name that should be displayed to the user. */
    private String accountName;

    /** The identifier of the authenticator. */
    private String identifier;

    /** A string describing the authenticator. */
    private String name;

    /** An OAuth bearer token. */
    private OAuthToken oauthToken;

    /** A String-to-String mapping of user interface theme elements. */
    private Map<String, String> theme;

    /** The URI to use for receiving transaction requests. */
    private String transactionUri;

    /** The URI to use for dynamically registering additional methods. */
    private String registrationUri;

    /** The URI to use for logging in via QR code. */
    private String qrLoginUri;

    /** The URI to use for receiving push details. */
    private String detailsUri;

    /** The enrolled methods. */
    private List<AuthenticationMethod> enrolledMethods = new ArrayList<>();

    /** The client ID. */
    private String clientId = "";

    /** The ignore SSL failure. */
    private boolean ignoreSSL = false;

    /**
     * Initializes a new instance of the {@link OnPremiseAuthenticator} class from prefetched metadata and an
     * OAuth token.
     *
     * @param metadata Prefetched authenticator metadata.
     * @param oauthToken An OAuth bearer token.
     * @param additionalData The identifier of the authenticator.
     * @param qrLoginEndpointPath The URI to use for receiving push details.
     */
    OnPremiseAuthenticator(OnPremiseMetadata metadata, OAuthToken oauthToken, String additionalData, String qrLoginEndpointPath) {
        this.name = metadata.getServiceName();
        // The identifier comes from the additionalData argument, not from the metadata.
        this.identifier = additionalData;
        this.registrationUri = metadata.getRegistrationUri();
        this.transactionUri = metadata.getTransactionEndpoint();
        this.theme = metadata.getTheme();
        this.qrLoginUri = metadata.getQrLoginEndpoint();
        // detailsUri takes the qrLoginEndpointPath argument, while qrLoginUri above comes from the
        // metadata, so the two can differ.
        this.detailsUri = qrLoginEndpointPath;
        // A "display_name" entry in the token's additional data wins over the service name. For
        // example, a token whose extra data maps display_name to an object gives that object's
        // toString(). A token without the key falls back to metadata.getServiceName().
        this.accountName = oauthToken.getAdditionalData().containsKey("display_name") ? oauthToken.getAdditionalData().get("display_name").toString() : metadata.getServiceName();
        this.oauthToken = oauthToken;
        // Only the available list is taken from the metadata. enrolledMethods stays the empty list
        // from its field initializer, clientId stays "" and ignoreSSL stays false.
        this.availableMethods = metadata.getAuthenticationMethods();
    }

    /**
     * Initializes a new instance of the {@link OnPremiseAuthenticator} class from a serialized JSON string.
     *
     * @param json The serialized JSON string containing authenticator parameters.
     */
    @SneakyThrows
    public OnPremiseAuthenticator(String json) {
        try {
            LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
            // Checks the input against null before anything is parsed.
            VerifyUtils.requireNotNull(json, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));

            ObjectMapper mapper = new ObjectMapper();
            // Visibility ANY lets Jackson fill the parser's package-private fields directly,
            // without setters.
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Keys the parser does not declare are ignored instead of failing the read, so JSON
            // carrying extra properties still loads.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            OnPremiseAuthenticatorParser account = mapper.readValue(json, OnPremiseAuthenticatorParser.class);

            // == VALIDATION == //

            VerifyUtils.requireNotNull(account.identifier, LogHelper.lookupString("5C7tTXvS6u0bta39TZdO"));
            // The identifier and the fields checked here are required. qrLoginUri, detailsUri,
            // theme and token are optional and get defaults below.
            VerifyUtils.requireNotNull(account.name, LogHelper.lookupString("OqD2HDMB40bf6FsfxrWD"));
            VerifyUtils.requireNotNull(account.accountName, LogHelper.lookupString("qrnQwqpQOLSENJIm95aZ"));
            VerifyUtils.requireNotNull(account.transactionUri, LogHelper.lookupString("YvgUtrf3WfnZ4mXy5yTm"));
            VerifyUtils.requireNotNull(account.registrationUri, LogHelper.lookupString("1nKYZgfyCZNr8gxlIP7f"));
            VerifyUtils.requireNotNull(account.availableMethods, LogHelper.lookupString("A5L5ye5SI4quF2yPOIn4"));
            VerifyUtils.requireNotNull(account.enrolledMethods, LogHelper.lookupString("E8nz4cG8JkIcsKwntSrC"));
            VerifyUtils.requireNotNull(account.clientId, LogHelper.lookupString("CRXcvwsjo6BYUw4Iz732"));
            VerifyUtils.requireNotNull((Object) Boolean.valueOf(account.ignoreSSL), LogHelper.lookupString("PZjLUCKC1nN4mPDO0jcv"));

            // == CREATE OBJECT == //

            this.identifier = account.identifier;
            this.name = account.name;
            this.accountName = account.accountName;
            // A missing qrLoginUri or detailsUri becomes "" rather than null.
            this.qrLoginUri = account.qrLoginUri == null ? "" : account.qrLoginUri;
            this.detailsUri = account.detailsUri == null ? "" : account.detailsUri;
            // An absent theme, or one that is JSON null, gives an empty HashMap. Otherwise the
            // node's JSON text is parsed into a String-to-String map.
            this.theme = account.theme == null || account.theme.isNull() ? new HashMap<String, String>() : VerifyUtils.parseJsonMap(account.theme.toString());
            this.transactionUri = account.transactionUri;
            this.registrationUri = account.registrationUri;
            // The token node is turned back into JSON text and passed to OAuthToken's string
            // constructor. A missing token gives an OAuthToken built from "".
            this.oauthToken = account.oauthToken == null ? new OAuthToken("") : new OAuthToken(account.oauthToken.toString());

            // Deserialize available auth methods.

            for (JsonNode method: account.availableMethods) {

                // Entries are added to the list created by the field initializer, which is already
                // set before this body runs. Only a "totp" or "signature" type is kept; any other
                // type is skipped without error. An entry with no "type" key makes get return
                // null, and the asText call then throws.
                if (method.get("type").asText().equals(MethodType.totp.toString()))
                {
                    availableMethods.add(new TotpAuthenticationMethod(method.toString()));
                }
                else if (method.get("type").asText().equals(MethodType.signature.toString()))
                {
                    availableMethods.add(new SignatureAuthenticationMethod(method.toString()));
                }
            }

            // Deserialize enrolled auth methods.

            for (JsonNode method: account.enrolledMethods) {

                // Enrolled methods follow the same type rules as the available ones above.
                if (method.get("type").asText().equals(MethodType.totp.toString()))
                {
                    enrolledMethods.add(new TotpAuthenticationMethod(method.toString()));
                }
                else if (method.get("type").asText().equals(MethodType.signature.toString()))
                {
                    enrolledMethods.add(new SignatureAuthenticationMethod(method.toString()));
                }
            }

            this.clientId = account.clientId;
            // ignoreSSL is a primitive in the parser, so a JSON document without that key gives
            // false.
            this.ignoreSSL = account.ignoreSSL;

        } catch (IOException e) {
            // Jackson's parse and mapping failures are IOExceptions. They are rethrown as
            // REGISTRATION_UNABLE_TO_PARSE, with the raw input attached under "data".
            VerifySdkException verifyException = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            verifyException.put("data", json);
            throw verifyException;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Initializes a new instance of the {@link OnPremiseAuthenticator} class. This method is invoked if parsing via Parcel.
     *
     * @param parcel The parcel to use for creating a new instance.
     */
    private OnPremiseAuthenticator(Parcel parcel) {

        // The fields are read in exactly the order writeToParcel writes them. Changing the order
        // on one side only would shift every later value.
        this.identifier = parcel.readString();
        this.name = parcel.readString();
        this.accountName = parcel.readString();
        // The token is read from its own Bundle under the key "OAuthToken", the same key
        // writeToParcel uses.
        this.oauthToken = (OAuthToken) parcel.readBundle(OAuthToken.class.getClassLoader()).getSerializable("OAuthToken");
        // The theme travels as a Bundle and is turned back into a map here.
        this.theme = VerifyUtils.bundleToMap(parcel.readBundle(java.util.HashMap.class.getClassLoader()));
        this.transactionUri = parcel.readString();
        this.registrationUri = parcel.readString();
        this.qrLoginUri = parcel.readString();
        this.detailsUri = parcel.readString();

        this.availableMethods = new ArrayList<>();
        // readTypedList appends to the new list, creating each element with
        // AuthenticationMethod.CREATOR.
        parcel.readTypedList(this.availableMethods, AuthenticationMethod.CREATOR);

        this.enrolledMethods = new ArrayList<>();
        parcel.readTypedList(this.enrolledMethods, AuthenticationMethod.CREATOR);

        this.clientId = parcel.readString();
        // The flag travels as an int: 1 means true and any other value means false.
        this.ignoreSSL = parcel.readInt() == 1;
    }

    /**
     * This is an internal helper class used by Jackson to parse the JSON string into.
     */
    private static class OnPremiseAuthenticatorParser {

        /**
         * Maps JSON keys to raw fields. Theme, token and the method entries stay as JsonNode so
         * the constructor can convert them by hand.
         */
        @JsonProperty("identifier")
        String identifier;
        @JsonProperty("name")
        String name;
        @JsonProperty("accountName")
        String accountName;
        @JsonProperty("transactionUri")
        String transactionUri;
        @JsonProperty("registrationUri")
        String registrationUri;
        @JsonProperty("qrLoginUri")
        String qrLoginUri;
        @JsonProperty("theme")
        JsonNode theme;
        /**
         * The key "token" matches the name getOauthToken is serialized under, so JSON written by
         * serializeToJson reads back into this field.
         */
        @JsonProperty("token")
        JsonNode oauthToken;
        @JsonProperty("availableMethods")
        JsonNode[] availableMethods;
        @JsonProperty("enrolledMethods")
        JsonNode[] enrolledMethods;
        @JsonProperty("clientId")
        String clientId;
        @JsonProperty("ignoreSSL")
        boolean ignoreSSL;
        @JsonProperty("detailsUri")
        String detailsUri;
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written to the parcel.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public String getAccountName() {
        return this.accountName;
    }

    /** {@inheritDoc} */
    @Override
    public List<AuthenticationMethod> getAvailableMethods() {
        // Returns the stored list itself, so changes a caller makes to it reach this account.
        return this.availableMethods;
    }

    /**
     * Get the client ID.
     *
     * @return The client ID.
     */
    public String getClientId() {
        return this.clientId;
    }

    /**
     * Get the transaction details URI.
     *
     * @return The URI.
     */
    public String getDetailsUri() {
        return this.detailsUri;
    }

    /** {@inheritDoc} */
    @Override
    public List<AuthenticationMethod> getEnrolledMethods() {
        return this.enrolledMethods;
    }

    /** {@inheritDoc} */
    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    /** {@inheritDoc} */
    @Override
    public String getKeyName(SubType subType) {
        // A null subtype gives an empty key name rather than throwing.
        if (subType == null) {
            return "";
        }

        // The identifier and the subtype's string form are joined with a dot. For example,
        // identifier "abc" and a subtype whose string form is "x" give "abc.x".
        return this.getIdentifier() + "." + subType.toString();
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return this.name;
    }

    /** {@inheritDoc} */
    @Override
    @JsonProperty("token")
    @JsonSerialize(as = OAuthToken.class)
    public OAuthToken getOauthToken() {
        // The annotations write the token under the key "token", which the parser reads back, and
        // serialize it as OAuthToken.
        return this.oauthToken;
    }

    /**
     * Get the QR login URI.
     *
     * @return The URI.
     */
    public String getQrLoginUri() {
        return this.qrLoginUri;
    }

    /** {@inheritDoc} */
    @Override
    public String getRegistrationUri() {
        return this.registrationUri;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, ?> getTheme() {
        return this.theme;
    }

    /** {@inheritDoc} */
    @Override
    public String getTransactionUri() {
        return this.transactionUri;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasAvailableMethod(SubType subType) {

        // A null subtype counts as not available.
        if (subType == null) {
            return false;
        }

        // A linear scan that returns true at the first method whose subtype equals the given one.
        for (AuthenticationMethod method : this.getAvailableMethods()) {
            if (method.getSubType().equals(subType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get whether to ignore SSL failure.
     *
     * @return The ignore SSL value.
     */
    @JsonProperty("ignoreSSL")
    public boolean isIgnoreSsl() {
        // The @JsonProperty on this getter writes the key as "ignoreSSL", the same name the parser
        // reads.
        return this.ignoreSSL;
    }

    /** {@inheritDoc} */
    @Override
    public String serializeToJson() {
        // By default the token text is masked.
        return this.serializeToJson(true);
    }

    /** {@inheritDoc} */
    @Override
    @SneakyThrows
    public String serializeToJson(boolean maskTokens) {

        try {
            ObjectMapper mapper = new ObjectMapper();
            // Dates are written as ISO-8601 text rather than numeric timestamps.
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setDateFormat(new ISO8601DateFormat());
            ObjectWriter writer = mapper.writer();

            String json = writer.writeValueAsString(this);
            JSONObject jsonObject = new JSONObject(json);
            // Jackson's own output for both lists is dropped. The arrays from toJsonArray are
            // written in their place under the keys given by lookupString.
            jsonObject.remove("availableMethods");
            jsonObject.remove("enrolledMethods");
            jsonObject.put(LogHelper.lookupString("FECBPAtIW5ZHzHcJ4bBP"), toJsonArray(this.availableMethods));
            jsonObject.put(LogHelper.lookupString("actBcf2sNfUYQmLmIQGf"), toJsonArray(this.enrolledMethods));

            String returnValue = jsonObject.toString();

            // Masking swaps every copy of each token, except its last four characters, for twelve
            // asterisks. The fixed width hides the token's real length. A token of four or fewer
            // characters is left as it is.
            if (maskTokens) {
                // Start masking tokens.

                char[] mask = new char[12];
                Arrays.fill(mask, '*');

                // Mask the access token.
                String accessToken = this.getOauthToken() != null ? this.getOauthToken().getAccessToken() : null;
                if (accessToken != null && accessToken.length() > 4) {
                    // For example, access token "abcdefgh" has its prefix "abcd" replaced, so it
                    // appears as "************efgh".
                    returnValue = returnValue.replace(accessToken.substring(0, accessToken.length() - 4), new String(mask));
                }

                // Mask the refresh token.
                String refreshToken = this.getOauthToken() != null ? this.getOauthToken().getRefreshToken() : null;
                if (refreshToken != null && refreshToken.length() > 4) {
                    // The refresh token is masked the same way. The null check on getOauthToken
                    // matters because setOAuthToken accepts null.
                    returnValue = returnValue.replace(refreshToken.substring(0, refreshToken.length() - 4), new String(mask));
                }
            }

            return returnValue;

        } catch (JsonProcessingException | JSONException e) {
            // Failures from Jackson or org.json are both reported as GENERAL_UNABLE_TO_SERIALIZE,
            // carrying the cause's message.
            throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setAccountName(String accountName) {
        // A null name is stored as "".
        this.accountName = accountName == null ? "" : accountName;
    }

    /** {@inheritDoc} */
    @Override
    public void setAvailableMethods(List<AuthenticationMethod> authenticationMethods) {
        // Stores the list returned by copyParcelableList rather than the caller's list object.
        this.availableMethods = VerifyUtils.copyParcelableList(authenticationMethods, AuthenticationMethod.CREATOR);
    }

    /**
     * Sets the client ID.
     *
     * @param clientId The client ID.
     */
    public void setClientId(String clientId) {
        // A null client ID is stored as "".
        this.clientId = clientId == null ? "" : clientId;
    }

    /** {@inheritDoc} */
    @Override
    public void setEnrolledMethods(List<AuthenticationMethod> authenticationMethods) {
        this.enrolledMethods = VerifyUtils.copyParcelableList(authenticationMethods, AuthenticationMethod.CREATOR);
    }

    /**
     * Sets whether to ignore SSL failure.
     *
     * @param ignoreSSL The new ignore SSL value.
     */
    public void setIgnoreSSL(boolean ignoreSSL) {
        this.ignoreSSL = ignoreSSL;
    }

    /** {@inheritDoc} */
    @Override
    public void setOAuthToken(OAuthToken oauthToken) {
        // The token is stored as given, including null.
        this.oauthToken = oauthToken;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract the Parcel constructor reads by.
        parcel.writeString(this.identifier);
        parcel.writeString(this.name);
        parcel.writeString(this.accountName);

        Bundle oauthBundle = new Bundle();
        // The token is wrapped in a Bundle as a Serializable under "OAuthToken". The Parcel
        // constructor reads it back under that key.
        oauthBundle.putSerializable("OAuthToken", this.oauthToken);
        parcel.writeBundle(oauthBundle);
        parcel.writeBundle(VerifyUtils.mapToBundle(this.theme));
        parcel.writeString(this.transactionUri);
        parcel.writeString(this.registrationUri);
        parcel.writeString(this.qrLoginUri);
        parcel.writeString(this.detailsUri);
        parcel.writeTypedList(this.availableMethods);
        parcel.writeTypedList(this.enrolledMethods);
        parcel.writeString(this.clientId);
        // The boolean is stored as 1 or 0, since it is written as an int.
        parcel.writeInt(this.ignoreSSL ? 1 : 0);
    }

    /**
     * Serializes an array of authentication methods to JSON.
     *
     * @param array The list of authentication methods to serialize.
     * @throws JSONException Thrown if the source object cannot be serialized.
     */
    private static JSONArray toJsonArray(List<AuthenticationMethod> array) throws JSONException {
        // Each TOTP or signature method becomes one object holding a nested parameters object, an
        // id and the shared fields. Other AuthenticationMethod subclasses produce no entry.
        JSONArray results = new JSONArray();

        for (AuthenticationMethod method: array) {

            JSONObject config = new JSONObject();

            if (method instanceof TotpAuthenticationMethod) {

                TotpAuthenticationMethod totpMethod = (TotpAuthenticationMethod) method;

                JSONObject parameters = new JSONObject();
                // TOTP parameters hold digits, secret, period and algorithm. The secret is written
                // in plain form, and serializeToJson masks only the OAuth tokens.
                parameters.put(LogHelper.lookupString("4rtEjSzzwyFz1EwHtBA5"), totpMethod.getDigits());
                parameters.put(LogHelper.lookupString("lyKWismmO0JndQrUrSNQ"), totpMethod.getSecret());
                parameters.put(LogHelper.lookupString("dQ1h2cyUxWZc3nAzD8D4"), totpMethod.getPeriod());
                parameters.put(LogHelper.lookupString("tjySppsT3enUOwoC5ldS"), totpMethod.getAlgorithm());
                config.put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), parameters);
                config.put(LogHelper.lookupString("EsYpamJML3bly7jD2vZ9"), totpMethod.getId());
            }
            else if (method instanceof SignatureAuthenticationMethod) {

                SignatureAuthenticationMethod signatureMethod = (SignatureAuthenticationMethod) method;
                JSONObject parameters = new JSONObject();

                // The signature method's additionalData entries are copied into one object, which
                // is wrapped in a single-element array below.
                for (Map.Entry<String, String> parameter : signatureMethod.getAdditionalData().entrySet()) {
                    parameters.put(parameter.getKey(), parameter.getValue());
                }

                JSONObject innerParameters = new JSONObject();
                innerParameters.put(LogHelper.lookupString("9l68sQ5TgtFbfI3gDH49"), new JSONArray().put(parameters));
                innerParameters.put(LogHelper.lookupString("tjySppsT3enUOwoC5ldS"), signatureMethod.getAlgorithm());
                // The supported algorithm names become a JSON array of strings.
                innerParameters.put(LogHelper.lookupString("LNS6OQRxFALwC3tuk3mu"), new JSONArray(signatureMethod.getSupportedAlgorithms().toArray(new String[0])));
                config.put(LogHelper.lookupString("n5F4DaeFT43ObrpniDaR"), innerParameters);
                config.put(LogHelper.lookupString("EsYpamJML3bly7jD2vZ9"), signatureMethod.getId());
            }
            else {
                // Skipping here, before the shared fields are added, leaves unknown method types
                // out of the result entirely.
                continue;
            }

            // Both method kinds share the enabled flag, subtype, method type and enrollment URI.
            // The type string written here is what the JSON constructor matches to pick the method
            // class.
            config.put(LogHelper.lookupString("7BtfTqaFXjVXdx6xP0UQ"), method.isEnabled());
            config.put(LogHelper.lookupString("cRKyvJ9Tii3fWU74mU2a"), method.getSubType().toString());
            config.put(LogHelper.lookupString("7mzykUOKchqgm2z8VrHp"), method.getMethodType().toString());
            config.put(LogHelper.lookupString("7C1cCgmDtNecyGgqBFkt"), method.getEnrollmentUri());
            results.put(config);
        }

        return results;
    }
}
