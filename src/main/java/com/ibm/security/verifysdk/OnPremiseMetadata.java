/*
 * Parses the JSON metadata returned by an on-premise server into a list of authentication methods
 * and exposes its endpoints through MetadataProvider. The constructor does all the work once.
 * Jackson fills the private parser object. Unless the response carries an error, it then builds
 * TOTP and signature methods, either from the discovery_mechanisms array or, when that array is
 * absent, from a fixed default set. The getters afterwards read only the stored parser or the
 * built list and never parse again. An IOException or IllegalArgumentException during construction
 * becomes a VerifySdkException with the raw response attached.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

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

import okhttp3.HttpUrl;

@SuppressLint("LongLogTag")
class OnPremiseMetadata implements MetadataProvider {
    private static final String TAG = "com.ibm.security.verifysdk." + OnPremiseMetadata.class.getSimpleName() + "(v2.0.6)";
    /**
     * Filled only by the constructor, in the order the methods are created; the getter hands out
     * this same list.
     */
    private final List<AuthenticationMethod> authenticationMethods = new ArrayList<>();

    /**
     * Set once in the constructor, which throws if parsing fails; the interface getters
     * dereference it, so an instance is only usable after construction succeeds.
     */
    private OnPremiseMetadataParser parser;

    // ************************************************************************************************************** //
    // ******************************************** Constructors and Parsing **************************************** //
    // ************************************************************************************************************** //

    OnPremiseMetadata(String data) throws VerifySdkException {
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
        try {
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));

            ObjectMapper objectMapper = new ObjectMapper();
            // ANY visibility lets Jackson write the parser's package-private fields directly, with
            // no setters needed; turning off the unknown-property failure lets the response carry
            // extra keys without breaking parsing.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            this.parser = objectMapper.readValue(data, OnPremiseMetadataParser.class);

            // A response with an error key gets no methods at all, so the list stays empty and
            // callers read getError and getErrorDescription instead.
            if (!hasError()) {
                if (parser.discovery_mechanisms != null) {
                    // Methods are added in array order, and a mechanism listed twice yields two
                    // entries; a URN not matched by any case below is skipped silently.
                    for (String disc : parser.discovery_mechanisms) {
                        AuthenticationMethod method;

                        switch (disc) {
                            case "urn:ibm:security:authentication:asf:mechanism:totp":
                                VerifyUtils.requireNotNull(parser.totp_shared_secret_endpoint, LogHelper.lookupString("SbbaZfHt1aNnUNbMBR3K"));
                                // TOTP is built from the shared-secret endpoint with SHA1 and the
                                // fixed arguments 6 and 30; none of these come from the response.
                                method = new TotpAuthenticationMethod().init(true, null, parser.totp_shared_secret_endpoint, HmacAlgorithm.SHA1.toString(), new HashMap<String, String>(), 6, "", 30);
                                authenticationMethods.add(method);
                                break;
                            case "urn:ibm:security:authentication:asf:mechanism:mobile_user_approval:fingerprint":
                                FingerprintManager fingerPrintManager = (FingerprintManager) ContextHelper.sharedInstance().getContext().getSystemService(Context.FINGERPRINT_SERVICE);
                                // The enrollment endpoint is required before the hardware check,
                                // so a missing endpoint fails parsing even on a device without a
                                // fingerprint sensor.
                                VerifyUtils.requireNotNull(parser.enrollment_endpoint, LogHelper.lookupString("qQ59LriZmgyPZaGZoOEP"));
                                // getSystemService can return null where the fingerprint service
                                // is absent, and the fingerprint method is added only when
                                // hardware is detected.
                                if (fingerPrintManager != null && fingerPrintManager.isHardwareDetected()) {
                                    method = new SignatureAuthenticationMethod().init("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(), new String[]{"SHA256withRSA"}, SubType.fingerprint, new HashMap<String, String>());
                                    authenticationMethods.add(method);
                                } else {
                                    LogHelper.lookupString("kayyBDku7dWcdKteZGD5");
                                }
                                break;
                            case "urn:ibm:security:authentication:asf:mechanism:mobile_user_approval:user_presence":
                                VerifyUtils.requireNotNull(parser.enrollment_endpoint, LogHelper.lookupString("qQ59LriZmgyPZaGZoOEP"));
                                method = new SignatureAuthenticationMethod().init("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(), new String[]{"SHA256withRSA"}, SubType.userPresence, new HashMap<String, String>());
                                authenticationMethods.add(method);
                                break;
                        }
                    }
                } else {
                    // Without discovery_mechanisms both endpoints are mandatory, and the list
                    // becomes TOTP, then user presence, then fingerprint if hardware exists: three
                    // entries on a device with a sensor, two without.
                    VerifyUtils.requireNotNull(parser.totp_shared_secret_endpoint, LogHelper.lookupString("SbbaZfHt1aNnUNbMBR3K"));

                    TotpAuthenticationMethod method = new TotpAuthenticationMethod().init(true, null, parser.totp_shared_secret_endpoint, HmacAlgorithm.SHA1.toString(), new HashMap<String, String>(), 6, "", 30);
                    authenticationMethods.add(method);

                    VerifyUtils.requireNotNull(parser.enrollment_endpoint, LogHelper.lookupString("qQ59LriZmgyPZaGZoOEP"));

                    // create and add a default enrollId for user presence
                    SignatureAuthenticationMethod signatureAuthenticationMethod = new SignatureAuthenticationMethod().init("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(), new String[]{"SHA256withRSA"}, SubType.userPresence, new HashMap<String, String>());
                    authenticationMethods.add(signatureAuthenticationMethod);

                    // check if has fingerprint hardware, create and add a default enrollId

                    FingerprintManager fingerPrintManager = (FingerprintManager) ContextHelper.sharedInstance().getContext().getSystemService(Context.FINGERPRINT_SERVICE);
                    if (fingerPrintManager != null && fingerPrintManager.isHardwareDetected()) {
                        SignatureAuthenticationMethod fpSignatureAuthenticationMethod = new SignatureAuthenticationMethod().init("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(), new String[]{"SHA256withRSA"}, SubType.fingerprint, new HashMap<String, String>());
                        authenticationMethods.add(fpSignatureAuthenticationMethod);
                    } else {
                        LogHelper.lookupString("kayyBDku7dWcdKteZGD5");
                    }
                }
                if (authenticationMethods.size() == 0) {
                    LogHelper.lookupString("9tTNJnqbaVtqKXoWYRrc");
                }
            }
        } catch (IllegalArgumentException | IOException e) {
            // Any IllegalArgumentException or IOException, whether from Jackson or a failed check
            // above, is reported as a registration parse error carrying the full response under
            // server_response.
            VerifySdkException v = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            v.put("server_response", data);
            throw v;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }


    // ************************************************************************************************************** //
    // ************************************************** Interface ************************************************* //
    // ************************************************************************************************************** //

    @Override public final List<AuthenticationMethod> getAuthenticationMethods() {
        // Returns the live list rather than a copy, so a caller that changes it changes this
        // object.
        return authenticationMethods;
    }

    /**
     * Fixed values that are not read from the response; getCapabilities, getId and getAccountName
     * below are fixed in the same way.
     */
    @Override public final String getVersion() {
        return "1";
    }

    @Override public final String[] getCapabilities() {
        return new String[0];
    }

    @Override public final String getId() {
        return "";
    }

    @Override public final String getErrorDescription() {
        return parser.error_description;
    }

    @Override public final String getError() {
        return parser.error;
    }

    @Override public final String getAccountName() {
        return "";
    }

    /**
     * These endpoint getters return the parsed strings as they are, which are null when the
     * response lacks the key.
     */
    @Override public final String getTokenEndpoint() { return this.parser.token_endpoint; }

    @Override public final String getRegistrationUri() { return this.parser.enrollment_endpoint; }

    @Override public final String getServiceName() {
        // A configured service name wins; otherwise the host of the enrollment endpoint is used.
        if (parser.metadata != null && parser.metadata.service_name != null) {
            return parser.metadata.service_name;
        }

        LogHelper.lookupString("kzrZ4YxtRSjrnVIYoDZ3");

        String host = "";

        // fall back to the host of the enrollment endpoint
        if (parser.enrollment_endpoint != null) {
            // HttpUrl.parse returns null for text that is not an http or https URL, leaving the
            // empty string as the result. A valid endpoint yields only its host name, without
            // scheme, port or path.
            HttpUrl httpUrl = HttpUrl.parse(parser.enrollment_endpoint);
            if (httpUrl != null) {
                host = httpUrl.uri().getHost();
            }
        }

        return host;
    }

    @Override public final String getTransactionEndpoint() {
        return this.parser.authntrxn_endpoint;
    }


    @Override public final boolean hasError() {
        // Only the presence of the error key counts; an error_description on its own does not mark
        // an error.
        return this.parser.error != null;
    }


    @Override public final Map<String, String> getTheme() {
        if (parser.metadata != null && parser.metadata.theme != null) {
            // A theme given as JSON null can arrive as a Jackson null node rather than a Java
            // null, so both cases end in an empty map.
            if (parser.metadata.theme.isNull()) {
                return new HashMap<>();
            }
            try {
                // The node is serialized back to JSON text and parsed again into a string map; if
                // that throws IllegalArgumentException, a new empty map is returned instead.
                return VerifyUtils.parseJsonMap(parser.metadata.theme.toString());
            } catch (IllegalArgumentException e) {
                return new HashMap<>();
            }
        } else {
            return new HashMap<>();
        }
    }

    // ************************************************************************************************************** //
    // *************************************************** Properties *********************************************** //
    // ************************************************************************************************************** //


    public final String getQrLoginEndpoint() {
        // A top-level qrlogin_endpoint takes precedence over the one nested in metadata; with
        // neither, an empty string is returned instead of null.
        if (parser.qrlogin_endpoint != null) {
            return parser.qrlogin_endpoint;
        }

        if (parser.metadata != null && parser.metadata.qrlogin_endpoint != null) {
            return parser.metadata.qrlogin_endpoint;
        }

        return "";
    }

    /**
     * Jackson target mirroring the response keys; a key absent from the JSON leaves its field
     * null.
     */
    private static class OnPremiseMetadataParser {
        @JsonProperty("error")
        String error;
        @JsonProperty("error_description")
        String error_description;

        @JsonProperty("token_endpoint")
        String token_endpoint;
        @JsonProperty("authntrxn_endpoint")
        String authntrxn_endpoint;

        @JsonProperty("totp_shared_secret_endpoint")
        String totp_shared_secret_endpoint;
        @JsonProperty("enrollment_endpoint")
        String enrollment_endpoint;

        @JsonProperty("metadata")
        Metadata metadata;

        @JsonProperty("discovery_mechanisms")
        String[] discovery_mechanisms;

        @JsonProperty("hotp_shared_secret_endpoint")
        String hotp_shared_secret_endpoint;

        @JsonProperty("qrlogin_endpoint")
        String qrlogin_endpoint;


        /**
         * Nested metadata object; theme is kept as a raw JSON tree, so its shape is not fixed
         * here.
         */
        static class Metadata {
            @JsonProperty("service_name")
            String service_name;

            @JsonProperty("qrlogin_endpoint")
            String qrlogin_endpoint;

            @JsonProperty("theme")
            JsonNode theme;
        }
    }
}
