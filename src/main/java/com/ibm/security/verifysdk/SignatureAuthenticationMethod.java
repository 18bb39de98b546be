/*
 * Represents a signature-type authentication method and fills its fields in one of three ways:
 * from JSON, from an Android Parcel, or from explicit values via init. The JSON path parses into
 * the private parser class with Jackson, copies its fields into the inherited state, and fills in
 * defaults when the payload leaves values out. The public key and signed data are never read from
 * JSON; only the setters and the Parcel constructor assign them. writeToParcel writes a version
 * number, then the superclass fields, then id, publicKey and signedData, and CREATOR reads them
 * back in that same order.
 */
package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * Signature Authentication Method.
 * <p>
 * Signature Authentication Method contains a public key and signed data.
 * </p>
 */

public class SignatureAuthenticationMethod extends AuthenticationMethod
{
    /**
     * Log tag for this class.
     */
    private static final String logTag = "com.ibm.security.verifysdk." + SignatureAuthenticationMethod.class.getSimpleName()
            + "(v2.0.6)";  // NON-NLS

    /**
     * Method identifier.
     */
    private String id;

    /**
     * Stays null until setPublicKey, setSignedData or the Parcel constructor assigns it, because
     * neither the JSON nor the init path sets these two fields.
     */
    private String publicKey;
    private String signedData;

    SignatureAuthenticationMethod() { }
    private SignatureAuthenticationMethod(final String id, final boolean enabled, final String enrollmentUri, final String algorithm, final String[] supportedAlgorithms, final SubType subType, final Map<String, String> additionalData)
    {
        // The superclass stores the shared fields; id is the only field this class adds here, so
        // publicKey and signedData stay null.
        super(enabled, enrollmentUri, algorithm, supportedAlgorithms, subType, additionalData);

        this.id = id;
    }

    /**
     * Creates an instance of {@code SignatureAuthenticationMethod} from its JSON representation as a {@code String}.
     *
     * @param data JSON representation of {@code SignatureAuthenticationMethod}.
     */
    @SuppressWarnings("JSCheckFunctionSignatures")
    public SignatureAuthenticationMethod(final String data) throws VerifySdkException
    {
        super();
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");

        try
        {
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));

            ObjectMapper mapper = new ObjectMapper();
            // Visibility ANY lets Jackson fill the parser's package-private fields directly,
            // without getters or setters.
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Keys the parser class does not declare are ignored instead of failing the parse, so
            // extra server fields are tolerated.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            SignatureAuthenticationMethodParser methodParser = mapper.readValue(data, SignatureAuthenticationMethodParser.class);

            this.id = methodParser.id;
            this.enabled = methodParser.enabled;
            this.enrollmentUri = methodParser.enrollmentUri;

            // Without an attributes object, algorithm, supportedAlgorithms and additionalData keep
            // whatever the superclass constructor gave them.
            if (methodParser.attributes != null)
            {
                SignatureAuthenticationMethodParser.Attributes attributesMethodParser = methodParser.attributes;

                this.algorithm = attributesMethodParser.algorithm;

                if (attributesMethodParser.supportedAlgorithms != null && attributesMethodParser.supportedAlgorithms.length > 0)
                {
                    // Strips a leading bracket from the first element and a trailing bracket from
                    // the last, for example ["[RSA", "EC]"] becomes RSA, EC; a single element
                    // "[RSA]" is index 0 for both lines and becomes RSA. This rewrites the
                    // parser's array in place.
                    attributesMethodParser.supportedAlgorithms[0] = attributesMethodParser.supportedAlgorithms[0].replace("[", "");
                    attributesMethodParser.supportedAlgorithms[attributesMethodParser.supportedAlgorithms.length - 1] = attributesMethodParser.supportedAlgorithms[attributesMethodParser.supportedAlgorithms.length - 1].replace("]", "");
                    this.supportedAlgorithms.addAll(Arrays.asList(attributesMethodParser.supportedAlgorithms));
                }
                else
                {
                    // When no list is supplied, the single algorithm becomes the only supported
                    // one; this adds null if the payload also had no algorithm.
                    this.supportedAlgorithms.add(this.algorithm);
                }

                if (attributesMethodParser.additionalData != null)
                {
                    // The JSON node is turned back into text and then parsed by VerifyUtils into a
                    // string-to-string map.
                    this.additionalData = VerifyUtils.parseStringMap(attributesMethodParser.additionalData.toString());
                }
            }

            if (methodParser.subType != null)
            {
                // valueOf needs an exact, case-sensitive constant name, unlike SubType.getEnum; an
                // unknown name throws IllegalArgumentException, which this constructor does not
                // catch.
                this.subType = SubType.valueOf(methodParser.subType);
            }

            // A missing methodType defaults to signature; a present but unknown one throws from
            // valueOf.
            this.methodType = methodParser.methodType != null ? MethodType.valueOf(methodParser.methodType) : MethodType.signature;
        }
        catch (IOException e)
        {
            // Jackson parse failures become ENROLMENT_UNABLE_TO_PARSE, with the raw input attached
            // under "data".
            VerifySdkException verifyException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifyException
                    .put("data", data);

            throw verifyException;
        }
        finally
        {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Called by CREATOR after it has read the version int; the three reads must follow the order
     * writeToParcel uses after the superclass data.
     */
    SignatureAuthenticationMethod(Parcel source)
    {
        super(source);

        this.id = source.readString();
        this.publicKey = source.readString();
        this.signedData = source.readString();
    }

    /**
     * Builds and returns a separate instance; the object it is called on is not changed.
     */
    SignatureAuthenticationMethod init(final String id, final boolean enabled, final String enrollmentUri, final String algorithm, final String[] supportedAlgorithms, final SubType subType, final Map<String, String> additionalData)
    {
        return new SignatureAuthenticationMethod(id, enabled, enrollmentUri, algorithm, supportedAlgorithms, subType, additionalData);
    }

    @Override
    public int describeContents()
    {
        // Return value should be a bitmask indicating the set of special object types marshaled by the Parcelable.
        return 0;
    }

    /**
     * Whether the method is secured by the device fingerprint.
     *
     * @return {@code true} if the sub type is fingerprint.
     */
    public boolean deviceSecurity()
    {
        // Only the fingerprint sub type returns true; any other sub type returns false.
        return this.getSubType().equals(SubType.fingerprint);
    }
    /**
     * Method identifier.
     *
     * @return Method identifier.
     */
    public String getId()
    {
        return this.id;
    }

    public String getPublicKey()
    {
        return this.publicKey;
    }
    public String getSignedData()
    {
        return this.signedData;
    }


    /**
     * Set public key.
     *
     * @param publicKey Public key
     */
    public void setPublicKey(String publicKey)
    {
        this.publicKey = publicKey;
    }
    /**
     * Set signed data.
     *
     * @param signedData Signed data
     */
    public void setSignedData(String signedData)
    {
        this.signedData = signedData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written before the superclass data so that CREATOR can read it first and pick how to
        // rebuild the object.
        dest.writeInt(1); // Data structure version.

        super.writeToParcel(dest, flags);

        dest.writeString(this.id);
        dest.writeString(this.publicKey);
        dest.writeString(this.signedData);
    }

    /**
     * Parcelable Creator interface for {@code SignatureAuthenticationMethod}.
     */
    public static final Parcelable.Creator<SignatureAuthenticationMethod> CREATOR = new Parcelable.Creator<SignatureAuthenticationMethod>()
    {
        @Override
        public SignatureAuthenticationMethod createFromParcel(Parcel source)
        {
            int versionId = source.readInt();

            SignatureAuthenticationMethod signatureAuthenticationMethod;

            // Version 1 and any other value take the same path, so an unknown version is still
            // read with the version-1 layout.
            switch (versionId)
            {
                case 1:
                default:
                    signatureAuthenticationMethod = new SignatureAuthenticationMethod(source);
                    break;
            }

            return signatureAuthenticationMethod;
        }

        @Override
        public SignatureAuthenticationMethod[] newArray(int size)
        {
            return new SignatureAuthenticationMethod[size];
        }
    };

    /**
     * Signature Authentication Method JSON parser.
     */
    private static class SignatureAuthenticationMethodParser
    {
        @JsonProperty("id")
        String id;

        // Attributes
        static class Attributes
        {
            @JsonProperty("authenticatorId")
            String authenticatorId;

            @JsonProperty("authenticatorUri")
            String authenticatorUri;

            @JsonProperty("algorithm")
            String algorithm;

            @JsonProperty("supportedAlgorithms")
            String[] supportedAlgorithms;

            @JsonProperty("additionalData")
            JsonNode additionalData;
        }

        @JsonProperty("enabled")
        boolean enabled;

        @JsonProperty("enrollmentUri")
        String enrollmentUri;

        @JsonProperty("attributes")
        Attributes attributes;

        @JsonProperty("subType")
        String subType;

        @JsonProperty("methodType")
        String methodType;

        @JsonProperty("owner")
        String owner;
    }
}
