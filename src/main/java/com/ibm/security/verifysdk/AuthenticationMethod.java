package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to describe Authentication Methods.
 */
public abstract class AuthenticationMethod implements Parcelable, IAuthenticationMethod {

    /**
     * Unparcelling first reads a class-type int, then the fields; see getConcreteClass.
     */
    public static final Parcelable.Creator<AuthenticationMethod> CREATOR = new Parcelable.Creator<AuthenticationMethod>() {
        /**
         * Create AuthenticationMethod from input parcel
         *
         * @param in input parcel
         * @return AuthenticationMethod object
         */
        @Override
        public final AuthenticationMethod createFromParcel(Parcel in) {
            return AuthenticationMethod.getConcreteClass(in);
        }

        /**
         * Allocate array of AuthenticationMethod objects
         *
         * @param size size
         * @return array of objects
         */
        @Override
        public final AuthenticationMethod[] newArray(int size) {
            return new AuthenticationMethod[size];
        }
    };

    /**
     * Class type for SignatureAuthenticationMethod.
     */
    public static final int CLASS_TYPE_SIGNATURE = 0x01;

    /**
     * Class type for TotpAuthenticationMethod.
     */
    public static final int CLASS_TYPE_TOTP = 0x02;

    /**
     * These initial values are what the no-argument constructor leaves. methodType starts as
     * signature and only changes for the TOTP subclass.
     */
    protected boolean enabled = false;
    protected String enrollmentUri;
    protected String algorithm;
    /**
     * This list is final, so both constructors fill it in place. getSupportedAlgorithms returns
     * this same list.
     */
    protected final List<String> supportedAlgorithms = new ArrayList<>();
    protected SubType subType;
    protected MethodType methodType = MethodType.signature;
    protected Map<String, String> additionalData = new HashMap<>();

    /**
     * Hide Constructor
     */
    AuthenticationMethod() {
    }

    /**
     * Constructor for the authentication method
     *
     * @param enabled             {@code boolean} If this authentication method is enabled and can be used immediately.
     * @param enrollmentUri       {@code String} The enrollment URI.
     * @param algorithm           {@code String} The digest algorithm used when calculating the response.
     * @param supportedAlgorithms {@code String[]} An array of algorithms that are supported for this authentication method.
     * @param type                {@code SubType} The sub type of authentication method.
     * @param additionalData      {@code Map<String, String>}  The data that is provided as a key-value pair to be used by OTP based Authentication Methods.
     */
    AuthenticationMethod(boolean enabled, String enrollmentUri, String algorithm, String[] supportedAlgorithms, SubType type, Map<String, String> additionalData) {
        this.enabled = enabled;

        this.algorithm = VerifyUtils.requireNotNull(algorithm, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));
        this.subType = VerifyUtils.requireNotNull(type, LogHelper.lookupString("sDYvLeH7ESvTzZHuZkv0"));
        // The array's elements are copied into the list, so later changes to the caller's array
        // are not seen here.
        this.supportedAlgorithms.addAll(Arrays.asList(VerifyUtils.requireNotNull(supportedAlgorithms, LogHelper.lookupString("xmiAvbhX4dqSWWCEVPok"))));
        this.enrollmentUri = VerifyUtils.requireNotNull(enrollmentUri, LogHelper.lookupString("C891l13KlqLmNdguwNng"));

        // A non-null map is stored as given, not copied. A null map keeps the empty map from the
        // field initializer.
        if (additionalData != null)
            this.additionalData = additionalData;

        // instanceof on this already works inside a superclass constructor, because the runtime
        // class is fixed. Any other subclass keeps the signature default.
        if (this instanceof SignatureAuthenticationMethod) {
            methodType = MethodType.signature;
        } else if (this instanceof TotpAuthenticationMethod) {
            methodType = MethodType.totp;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field. The class-type int has already been consumed by getConcreteClass.
     */
    AuthenticationMethod(final Parcel in) {
        this.enabled = in.readByte() != 0;

        this.enrollmentUri = in.readString();
        this.algorithm = in.readString();
        in.readStringList(this.supportedAlgorithms);
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        this.subType = SubType.valueOf(in.readString());
        int additionalTextSize = 0;
        // Number of key/value pairs that follow. Zero or a negative count reads none.
        additionalTextSize = in.readInt();
        if (additionalTextSize > 0) {
            for (int i = 0; i < additionalTextSize; i++) {
                // Each pair is read key first, then value, matching the write order. A repeated
                // key keeps the last value.
                this.additionalData.put(in.readString(), in.readString());
            }
        }

        if (this instanceof SignatureAuthenticationMethod) {
            methodType = MethodType.signature;
        } else if (this instanceof TotpAuthenticationMethod) {
            methodType = MethodType.totp;
        }
    }

    /**
     * Constructs an Authentication Method from a Parcel
     *
     * @param in A parcel to unmarshall from
     */

    private static AuthenticationMethod getConcreteClass(final Parcel in) {

        // The leading int selects the subclass: 1 for signature, 2 for TOTP.
        int objectType = in.readInt();
        switch (objectType) {
            case CLASS_TYPE_SIGNATURE:
                return new SignatureAuthenticationMethod(in);
            case CLASS_TYPE_TOTP:
                return new TotpAuthenticationMethod(in);
        }
        return null;
    }

    /**
     * Enrollment URI of this AuthenticationMethod.
     *
     * @return the enrollment URI
     */
    @Override
    public String getEnrollmentUri() {
        return enrollmentUri;
    }

    /**
     * Whether that token is activated and can be used immediately
     *
     * @return {@code true} if the authentication method is enabled, otherwise {@code false}
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The digest algorithm that is the default algorithm used to produce a signature based on this AuthenticationMethod's key.
     *
     * @return the signature algorithm used when producing a signature based on this AuthenticationMethod's key
     */
    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public List<String> getSupportedAlgorithms() {
        // Returns the live list, so changes made by callers alter this object.
        return supportedAlgorithms;
    }

    /**
     * The SubType of this AuthenticationMethod
     *
     * @return the sub type of this AuthenticationMethod
     */
    public SubType getSubType() {
        return subType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prepares this object to be marshalled into bytes using {@link android.os.Parcelable}
     *
     * @param out the output parcel
     * @param i   additional processing
     */
    @Override
    public void writeToParcel(Parcel out, int i) {

        // Layout: enabled byte, enrollmentUri, algorithm, algorithm list, subType name, pair
        // count, then the key/value pairs. It must stay in step with the Parcel constructor.
        out.writeByte((byte) (this.enabled ? 0x1 : 0x0));
        out.writeString(this.enrollmentUri);
        out.writeString(this.algorithm);
        out.writeStringList(this.supportedAlgorithms);
        // subType must be non-null here, or toString throws NullPointerException.
        out.writeString(this.subType.toString());
        int additionalTextSize = 0;
        // A null or empty map is written as count 0 and reads back as an empty map. Example: a map
        // of a→1 and b→2 writes 2, then a, 1, b, 2, in the map's iteration order.
        if (additionalData != null && (!additionalData.isEmpty())) {
            additionalTextSize = additionalData.size();
            out.writeInt(additionalTextSize);
            Set<Map.Entry<String, String>> set = additionalData.entrySet();
            for (Map.Entry<String, String> element : set) {
                out.writeString(element.getKey());
                out.writeString(element.getValue());
            }
        } else {
            out.writeInt(additionalTextSize);
        }
    }

    /**
     * Set of key/value pairs of additional data needed in authentication method
     *
     * @return additional data of authentication method
     */
    @Override
    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    /**
     * The type of method that is associated with the Authentication Method.
     *
     * @return The method type
     */
    public MethodType getMethodType() {
        return methodType;
    }
}
