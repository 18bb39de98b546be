package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Result of scanning a qr code from cloud login page for transaction.
 */
public final class CloudQRLoginScan implements IQRScanResult {

    private static final String logTag = "com.ibm.security.verifysdk." + CloudQRLoginScan.class.getSimpleName() + "(v2.0.6)";

    private String lsi;
    private String serviceName;
    private String expiry;
    private String location;

    /**
     * Creates a default {@code CloudQRLoginScan}. Object data must be
     * initialized before it can be considered usable.
     */
    private CloudQRLoginScan() {
        // Only lsi and serviceName get defaults. expiry and location stay null until
        // createFromParcel reads them.
        lsi = "";
        serviceName = "";
    }

    /**
     * Primary constructor. Uses {@link CloudQRLoginScanParser} to parse json
     * data from QR code to CloudQRLoginScan object.
     *
     * @param data Json data from the QR code.
     */
    private CloudQRLoginScan(String data) throws VerifySdkException {
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
        // Masks the "code" value except its last four letters or digits, e.g.
        // "code":"abcdefgh1234" becomes "code":"******************1234". A value needs at least
        // five characters to match, so shorter values stay as they are.
        new StringBuilder("  data: ").append(data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\""));

        try {
            // parse json to object
            ObjectMapper mapper = new ObjectMapper();
            // ANY visibility lets Jackson fill the parser's package-private fields directly,
            // without setters.
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Unknown keys in the QR payload are ignored instead of failing the parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            final CloudQRLoginScanParser parser = mapper.readValue(data, CloudQRLoginScanParser.class);

            // validation
            if(parser.lsi == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("AlnYVRmvIQlsXIViws2a"));
            }
            if(parser.serviceName == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("66mbloQia8BZws0aOloR"));
            }
            if(parser.expiry == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("TkRDAmBemnAF7kzaGosM"));
            }
            if(parser.location == null){
                throw new  IllegalArgumentException(LogHelper.lookupString("uSf52TercXgbEmc91IyN"));
            }

            // Fields are assigned only after all four keys have passed the null checks, so a
            // rejected payload never leaves a partly filled object.
            lsi = parser.lsi;
            serviceName = parser.serviceName;
            expiry = parser.expiry;
            location = parser.location;
        } catch (IOException | IllegalArgumentException e) {
            // Malformed JSON and a missing required key both map to
            // AUTHENTICATION_UNABLE_TO_PARSE, and the raw data is attached to the exception.
            final VerifySdkException exception = new VerifySdkException(e, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
            exception.put("data", data);
            throw exception;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Parses QR code data into a CloudQRLoginScan object.
     *
     * @param data QR code data.
     * @return CloudQRLoginScan object, or null if the data can not be parsed.
     */
    public static CloudQRLoginScan parse(String data) {
        LogHelper.lookupString("imXRgfNy5eXUn0RnMq0c");
        // A null data is passed through unmasked, so the null check happens in the constructor
        // call and not in replaceAll.
        new StringBuilder("QR code data: ").append(data == null ? data : data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\""));

        try {
            // Any failure here ends in the null return below. Callers of parse only ever see null,
            // never the exception.
            return new CloudQRLoginScan(VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0")));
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
     * Service expiration time
     *
     * @return Service expiration time.
     */
    public String getExpiry() {
        return expiry;
    }

    /**
     * Service location URI.
     *
     * @return Service location URI.
     */
    public String getLocation() {
        return location;
    }

    /**
     * LSI data information.
     *
     * @return LSI data information.
     */
    public String getLsi() {
        return lsi;
    }

    /**
     * Service name.
     *
     * @return Service name.
     */
    public String getServiceName() {
        return serviceName;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel, because the parcel holds
        // no field names.
        out.writeString(lsi);
        out.writeString(serviceName);
        out.writeString(expiry);
        out.writeString(location);
    }

    public static final Parcelable.Creator<CloudQRLoginScan> CREATOR = new Parcelable.Creator<CloudQRLoginScan>() {

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public CloudQRLoginScan createFromParcel(Parcel in) {
            final CloudQRLoginScan instance = new CloudQRLoginScan();

            // Reads in the same order as writeToParcel: lsi, serviceName, expiry, location.
            instance.lsi = in.readString();
            instance.serviceName = in.readString();
            instance.expiry = in.readString();
            instance.location = in.readString();

            return instance;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public CloudQRLoginScan[] newArray(int size) {
            return new CloudQRLoginScan[size];
        }
    };

    /**
     * A parser for handling QR code data.
     *
     */
    private static class CloudQRLoginScanParser {
        @JsonProperty("lsi")
        String lsi;

        @JsonProperty("serviceName")
        String serviceName;

        @JsonProperty("expiry")
        String expiry;

        @JsonProperty("location")
        String location;
    }
}
