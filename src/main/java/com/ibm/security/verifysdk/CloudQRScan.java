package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Result of scanning a qr code for registration.
 */
@SuppressLint("LongLogTag")
public final class CloudQRScan implements IQRScanResult {

    private static final String logTag = "com.ibm.security.verifysdk." + CloudQRScan.class.getSimpleName() + "(v2.0.6)";

    private String code;
    private String accountName;
    private String version;
    private String platform;
    private String registerUri;

    /**
     * Creates a default {@code CloudQRScan}. Object data must be
     * initialized before it can be considered usable.
     */
    private CloudQRScan() {
        code = "";
        accountName = "";
        version = "";
        platform = "";
        registerUri = "";
    }

    /**
     * Primary constructor. Uses {@link CloudQrScanParser} to parse json
     * data from QR code to CloudQRScan object.
     *
     * @param data Json data from the QR code.
     */
    private CloudQRScan(String data) throws VerifySdkException {
        // Every field starts empty so the object never holds nulls before the parsed values are
        // copied in.
        code = "";
        accountName = "";
        version = "";
        platform = "";
        registerUri = "";

        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");

        try {
            // parse json to object
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The payload maps "registrationUri" to registerUri and nests "number" and "platform"
            // under "version".
            CloudQrScanParser parser = mapper.readValue(data, CloudQrScanParser.class);

            //validation
            if(parser.code == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("ntRZY84gtw5JYSflmrKZ"));
            }

            if(parser.version == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("DyfW8rvINXDacfM8aOle"));
            }

            // The nested version object is checked before its members, so this order avoids
            // dereferencing a null version.
            if(parser.version.version == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("Yn5XhQnLNETQkoMohMhO"));
            }

            if(parser.version.platform == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("kZAcVtfezYmBVcuDEKir"));
            }

            if(parser.registerUri == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("OVFe8jgmwW7LjZ4idLCw"));
            }

            code = parser.code;
            // accountName is the only optional key. When it is absent or null it becomes an empty
            // string, so the getter never returns null after a successful parse.
            accountName = parser.accountName != null ? parser.accountName : "";
            version = parser.version.version;
            platform = parser.version.platform;
            registerUri = parser.registerUri;
        } catch (IllegalArgumentException e) {
            final VerifySdkException exception = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exception.put("data", data);
            throw exception;
        } catch (IOException e) {
            final VerifySdkException exception = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            exception.put("data", data);
            throw exception;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Parses QR code data into a CloudQRScan object.
     *
     * @param data QR code data.
     * @return CloudQRScan object, or null if the data can not be parsed.
     */
    public static CloudQRScan parse(String data) {
        LogHelper.lookupString("imXRgfNy5eXUn0RnMq0c");
        // Masks all but the last four letters or digits of the "code" value, e.g.
        // "code":"abcdefgh1234" becomes "code":"******************1234". A null data is passed
        // through untouched.
        new StringBuilder("  data: ").append(data == null ? data : data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\""));

        try {
            // Any VerifySdkException from the constructor is swallowed, so parse returns null on
            // every failure.
            return new CloudQRScan(VerifyUtils.requireNotNull(data, LogHelper.lookupString("0oRqaMRLJE2dwHAHQJTY")));
        } catch (IllegalArgumentException e) {
            final VerifySdkException exception = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exception.put("data", data);
        } catch (VerifySdkException e) {
            // do nothing, consider handle callback
        } finally {
            LogHelper.lookupString("FjNSd9fSoP1nkMBS1XEE");
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The account name.
     *
     * @return The account name.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * The code from the QR code.
     *
     * @return The code from the QR code.
     */
    public String getCode() {
        return code;
    }

    /**
     * The platform name.
     *
     * @return The platform name.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * The URI for registration.
     *
     * @return The URI for registration.
     */
    public String getRegisterUri() {
        return registerUri;
    }

    /**
     * The version number.
     *
     * @return The version number.
     */
    public String getVersion() {
        return version;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        LogHelper.lookupString("V8TByQ2FjcW4xv2XbF4o");

        // The write order must stay in step with createFromParcel: code, accountName, version,
        // platform, registerUri.
        out.writeString(code);
        out.writeString(accountName);
        out.writeString(version);
        out.writeString(platform);
        out.writeString(registerUri);

        LogHelper.lookupString("GDFYSeG7wJ1q29FGmNNl");
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator<CloudQRScan> CREATOR = new Parcelable.Creator<CloudQRScan>() {

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public CloudQRScan createFromParcel(Parcel in) {
            LogHelper.lookupString("IdjRYHu6rqXib0GorIOC");

            // The instance is declared outside the try so it can be returned after the finally
            // block runs.
            CloudQRScan instance;
            try {
                instance = new CloudQRScan();

                instance.code = in.readString();
                instance.accountName = in.readString();
                instance.version = in.readString();
                instance.platform = in.readString();
                instance.registerUri = in.readString();
            } finally {
                LogHelper.lookupString("9rnLTDbMKAzsWfWuuS6A");
            }

            return instance;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public CloudQRScan[] newArray(int size) {
            return new CloudQRScan[size];
        }
    };

    /**
     * A parser for handling QR code data.
     *
     */
    private static class CloudQrScanParser {
        /**
         * The version information.
         */
        static class Version{
            /**
             * The JSON key "number" fills the field named version.
             */
            @JsonProperty("number")
            String version;

            @JsonProperty("platform")
            String platform;
        }

        /**
         * The code from the QR code.
         */
        @JsonProperty("code")
        String code;

        /**
         * The account name.
         */
        @JsonProperty("accountName")
        String accountName;

        /**
         * The version information.
         */
        @JsonProperty("version")
        Version version;

        /**
         * The URI for registration.
         */
        @JsonProperty("registrationUri")
        String registerUri;
    }
}
