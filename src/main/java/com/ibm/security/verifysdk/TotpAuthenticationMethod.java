package com.ibm.security.verifysdk;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Time-Based One-Time Password (TOTP) method.
 * <p>
 * TOTP method contains HMAC-based password detail: the shared secret, the number of digits and the period after
 * which the password changes.
 * </p>
 */
public class TotpAuthenticationMethod extends AuthenticationMethod
{
    /**
     * Default number of digits for password.
     */
    public static final int DEFAULT_DIGITS = 6;

    /**
     * Default HMAC algorithm.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String DEFAULT_ALGORITHM = HmacAlgorithm.SHA1.toString();

    /**
     * Default period, in seconds, of new password generation.
     */
    public static final int DEFAULT_PERIOD = 30;

    /**
     * Default secret key.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String DEFAULT_SECRET = "";

    /**
     * Log tag for this class.
     */
    private static final String logTag = "com.ibm.security.verifysdk." + TotpAuthenticationMethod.class.getSimpleName()
            + "(v2.0.6)";  // NON-NLS

    /**
     * Method identifier.
     */
    private String id;

    /**
     * Number of digits in the password.
     */
    private int digits = DEFAULT_DIGITS;

    /**
     * Number of seconds the password is valid for.
     */
    private int period = DEFAULT_PERIOD;

    /**
     * Secret key.
     */
    private String secret = DEFAULT_SECRET;

    TotpAuthenticationMethod() {}

    /**
     * Creates an instance of {@code TotpAuthenticationMethod} from its JSON representation as a {@code String}.
     *
     * @param data JSON representation of {@code TotpAuthenticationMethod}.
     */
    @SuppressWarnings("JSCheckFunctionSignatures")
    public TotpAuthenticationMethod(final String data) throws VerifySdkException
    {
        super();
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");

        try
        {
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));

            // Same mapper setup as the other methods: ANY visibility binds the package-private
            // parser fields, and unknown JSON properties are ignored.
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            TotpAuthenticationMethodParser methodParser = mapper.readValue(data, TotpAuthenticationMethodParser.class);

            this.id = methodParser.id;
            // enrollmentUri is mandatory here, unlike in the signature method.
            this.enrollmentUri = VerifyUtils.requireNotNull(methodParser.enrollmentUri, LogHelper.lookupString("7C1cCgmDtNecyGgqBFkt"));
            // Set before the attributes block so a payload without attributes still gets the
            // default algorithm.
            this.algorithm = DEFAULT_ALGORITHM;

            if (methodParser.attributes != null)
            {
                // digits and period are primitive ints, so an absent JSON field binds to 0, which
                // is why zero is treated as "not given". The secret defaults to the empty constant
                // when absent.
                this.digits = VerifyUtils.firstNonZero(methodParser.attributes.digits, DEFAULT_DIGITS);
                this.period = VerifyUtils.firstNonZero(methodParser.attributes.period, DEFAULT_PERIOD);
                this.secret = (String) VerifyUtils.firstNonNull(methodParser.attributes.secret, DEFAULT_SECRET);
                this.algorithm = (String) VerifyUtils.firstNonNull(methodParser.attributes.algorithm, DEFAULT_ALGORITHM);
            }

            this.enabled = methodParser.enabled;
            this.methodType = MethodType.totp;
            this.subType = SubType.totp;

            // The checks run after the defaults are applied, so a payload with no attributes
            // passes. digits 7, period 0 or period 301 are rejected.
            VerifyUtils.checkArgument((digits == 6 || digits == 8), LogHelper.lookupString("o7BY4WXn7xTKYBosRc8j"));
            VerifyUtils.checkArgument((period > 0 && period <= 300), LogHelper.lookupString("4SzpjVptGx4uZxgzln79"));

            // The JSON path always lists exactly one supported algorithm, the chosen one.
            this.supportedAlgorithms.add(this.algorithm);
        }
        catch (IOException e)
        {
            VerifySdkException verifyException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifyException.put("data", data);

            throw verifyException;
        }
        catch (IllegalArgumentException e)
        {
            // A failed range or null check is reported with the same parse error code, plus its
            // message.
            VerifySdkException verifyException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifyException.put("messageDescription", e.getMessage());
            verifyException.put("data", data);

            throw verifyException;
        }
        finally
        {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Backs init(). digits and period are stored as given; the 6/8 and 1–300 checks only run in
     * the JSON constructor.
     */
    private TotpAuthenticationMethod(final boolean enabled, final String id, final String enrollmentUri, final String algorithm, final Map<String, String> additionalData, final int digits, final String secret, final int period)
    {
        // A null algorithm yields an empty supported list rather than a list holding null.
        super(enabled, enrollmentUri, algorithm, (algorithm == null ? new String[0] : new String[]{algorithm}), SubType.totp, additionalData);

        this.id = id;
        this.digits = digits;
        this.secret = VerifyUtils.requireNotNull(secret, LogHelper.lookupString("lyHYcfouA8AvoQkQxSKG"));
        this.period = period;
    }

    /**
     * The read order must mirror writeToParcel: base fields, then id, secret, digits, period.
     */
    TotpAuthenticationMethod(final Parcel source)
    {
        super(source);

        this.id = source.readString();
        this.secret = source.readString();
        this.digits = source.readInt();
        this.period = source.readInt();
    }

    TotpAuthenticationMethod init(final boolean enabled, final String id, final String enrollmentUri, final String algorithm, final Map<String, String> additionalData, final int digits, final String secret, final int period)
    {
        return new TotpAuthenticationMethod(enabled, id, enrollmentUri, algorithm, additionalData, digits, secret, period);
    }

    @Override
    public int describeContents()
    {
        // Return value should be a bitmask indicating the set of special object types marshaled by the Parcelable.
        return 0;
    }

    /**
     * Password length.
     *
     * @return Password length.
     */
    public int getDigits()
    {
        return this.digits;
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

    /**
     * Password validity period, in seconds.
     * <p>
     * Indicate how many seconds the time based one time password is valid for before a new one should be requested.
     * </p>
     *
     * @return How many seconds the password is valid for before another should be generated.
     */
    public int getPeriod()
    {
        return this.period;
    }

    /**
     * Shared secret.
     *
     * @return Shared secret.
     */
    public String getSecret()
    {
        return this.secret;
    }

    /**
     * Update the shared secret.
     *
     * @param secret Shared secret.
     */
    public void setSecret(String secret)
    {
        // A null secret is rejected.
        this.secret = VerifyUtils.requireNotNull(secret, LogHelper.lookupString("xLWDwDoYYk8rUTl4U7kn"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Layout version 2. The version int precedes the base fields so that the reader can choose
        // a layout before reading them.
        dest.writeInt(2); // Data structure version.

        super.writeToParcel(dest, flags);

        dest.writeString(this.id);
        dest.writeString(this.secret);
        dest.writeInt(this.digits);
        dest.writeInt(this.period);
    }

    /**
     * Time-Based One-Time Password (TOTP) method JSON parser.
     */
    @SuppressWarnings("FieldMayBeFinal")
    private static class TotpAuthenticationMethodParser
    {
        @JsonProperty("id")
        String id;

        static class Attributes
        {
            /**
             * Left at 0 when absent from the JSON. See the fallback in the constructor.
             */
            @JsonProperty("digits")
            int digits;

            @JsonProperty("algorithm")
            String algorithm;

            @JsonProperty("period")
            int period;

            @JsonProperty("secret")
            String secret;
        }

        @JsonProperty("enabled")
        boolean enabled;

        @JsonProperty("enrollmentUri")
        String enrollmentUri;

        @JsonProperty("attributes")
        Attributes attributes;
    }
}
