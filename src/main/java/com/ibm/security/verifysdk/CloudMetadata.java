package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Holds core elements of the service metadata.
 */
@SuppressLint("LongLogTag")
class CloudMetadata implements MetadataProvider {
    /**
     * The identifiable TAG for logging.
     */
    private static final String TAG = "com.ibm.security.verifysdk." + CloudMetadata.class.getSimpleName() + "(v2.0.6)";

    /**
     * The parser.
     */
    private CloudMetadataParser parser;

    /**
     * The authentication methods found in the metadata.
     */
    private final List<AuthenticationMethod> methods = new ArrayList<>();

    /**
     * The constructor.
     *
     * @param data The JSON string containing the metadata.
     */
    @SneakyThrows
    CloudMetadata(String data) throws VerifySdkException {
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");

        try {
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Unknown keys are ignored, and members absent from the JSON stay null.
            parser = objectMapper.readValue(data, CloudMetadataParser.class);

            // If there is a messageId return early as no metadata is provided.
            if (hasMessageId()) {
                return;
            }

            // Without a messageId, both metadata and authenticationMethods must be present.
            // Otherwise this throws NullPointerException, which is not wrapped as a parse error.
            if (parser.metadata.authenticationMethods.totp != null) {
                com.ibm.security.verifysdk.AuthenticationMethod m = new TotpAuthenticationMethod(parser.metadata.authenticationMethods.totp.toString());
                methods.add(m);
            }

            // Methods are added in fixed order: TOTP, userPresence signature, fingerprint
            // signature, each skipped when its key is absent. The subType comes from the JSON key
            // and overwrites whatever the constructor set.
            if (parser.metadata.authenticationMethods.signature_userPresence != null) {
                com.ibm.security.verifysdk.AuthenticationMethod m = new SignatureAuthenticationMethod(parser.metadata.authenticationMethods.signature_userPresence.toString());
                m.subType = SubType.userPresence;
                methods.add(m);
            }

            if (parser.metadata.authenticationMethods.signature_fingerprint != null) {
                com.ibm.security.verifysdk.AuthenticationMethod m = new SignatureAuthenticationMethod(parser.metadata.authenticationMethods.signature_fingerprint.toString());
                m.subType = SubType.fingerprint;
                methods.add(m);
            }
        } catch (IOException e) {
            VerifySdkException t = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            t.put("data", data);
            throw t;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    @Override
    public final String getVersionNumber() {
        // Throws NullPointerException when the JSON had no version object.
        return parser.version.version;
    }

    @Override
    public final List<com.ibm.security.verifysdk.AuthenticationMethod> getAuthenticationMethods() {
        // Returns the live list; a CloudAuthenticator built from this metadata keeps this same
        // list as its available methods.
        return methods;
    }

    @Override
    public final String[] getOptions() {
        return new String[0];
    }

    @Override
    public final String getId() {
        return parser.id;
    }

    @Override
    public final String getMessageDescription() {
        return parser.messageDescription;
    }

    @Override
    public final String getMessageId() {
        return parser.messageId;
    }

    @Override
    public final String getPlatform() {
        return parser.version.platform;
    }

    @Override
    public final String getRegistrationUri() {
        return parser.metadata.registrationUri;
    }

    @Override
    public final String getServiceName() {
        return parser.metadata.serviceName;
    }

    public final HashMap<String, String> getTheme() {
        // Check the element exists before processing ...
        if (parser.metadata.customAttributes != null && parser.metadata.customAttributes.theme != null) {
            if (parser.metadata.customAttributes.theme.isNull()) {
                return new HashMap<>();
            } else {
                try {
                    String s = parser.metadata.customAttributes.theme.toString();
                    // Expects theme as a JSON string whose text is escaped JSON. The outer quotes
                    // are cut off and every backslash removed before parsing, including
                    // backslashes inside values. For example, "{\"color\":\"red\"}" becomes
                    // {"color":"red"}. Only IllegalArgumentException falls back to an empty map;
                    // other exceptions propagate.
                    return VerifyUtils.parseJsonMap(s.substring(1, s.length() - 1).replace("\\", ""));
                } catch (IllegalArgumentException e) {
                    return new HashMap<>();
                }
            }
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Creates a verifications URI based on the ID of the service and the registration URI provided by the meta-data.
     *
     * @return The verifications URI, or an empty string if there is no registration URI.
     */
    @Override
    public final String getVerificationsUri() {
        // Example: "/v1/registration" with id "42" gives "/v1/42/verifications". replaceAll treats
        // the pattern as a regex and replaces every occurrence.
        return getRegistrationUri() != null ? getRegistrationUri().replaceAll("/registration", "/" + parser.id + "/verifications") : "";
    }

    @Override
    public final boolean hasMessageId() {
        return this.parser.messageId != null;
    }

    @Override
    public final Map getThemeMap() {
        return getTheme();
    }

    /**
     * Mirrors the metadata JSON; members bind by name and missing ones stay null.
     */
    private static class CloudMetadataParser {
        /**
         * The id associated with this service, generally not the client id but the id assigned to metadata.
         */
        @JsonProperty("id")
        String id;

        /**
         * An error message.
         */
        @JsonProperty("messageDescription")
        String messageDescription;

        /**
         * An error message identifier.
         */
        @JsonProperty("messageId")
        String messageId;

        /**
         * Holds version information.
         */
        @JsonProperty("version")
        Version version;

        /**
         * Metadata about the service.
         */
        @JsonProperty("metadata")
        Metadata metadata;

        /**
         * Metadata holder.
         */
        static class Metadata {
            /**
             * The name of the service.
             */
            @JsonProperty("serviceName")
            String serviceName;

            /**
             * The registration URI of the service.
             */
            @JsonProperty("registrationUri")
            String registrationUri;

            /**
             * A custom attributes object.
             */
            @JsonProperty("customAttributes")
            CustomAttributes customAttributes;

            /**
             * A custom attributes specified by the service provider.
             */
            static class CustomAttributes {
                /**
                 * A custom theme as a json object specified, requires further descent to extract values.
                 */
                @JsonProperty("theme")
                JsonNode theme;
            }

            /**
             * All authentication methods configured for the service.
             */
            @JsonProperty("authenticationMethods")
            AuthenticationMethod authenticationMethods;

            /**
             * An authentication method.
             */
            static class AuthenticationMethod {
                /**
                 * JSON representation of the totp authentication method.
                 */
                @JsonProperty("totp")
                JsonNode totp;

                /**
                 * JSON representation of the push authentication method.
                 */
                @JsonProperty("signature_userPresence")
                JsonNode signature_userPresence;

                /**
                 * JSON representation of the push authentication method with fingerprint.
                 */
                @JsonProperty("signature_fingerprint")
                JsonNode signature_fingerprint;
            }
        }

        /**
         * Holds version details as a packed object.
         */
        static class Version {
            /**
             * The platform identifier.
             */
            @JsonProperty("platform")
            String platform;

            /**
             * The version number.
             */
            @JsonProperty("number")
            String version;
        }
    }
}
