/*
 * Turns the JSON text of a registration QR code into an object with a code, client id, details
 * URL, version and an ignoreSslCerts option, and passes it between Android components as a
 * Parcelable. The static parse method calls the private constructor. The constructor deserializes
 * with Jackson, requires code, client_id and details_url, and makes sure the details URL carries
 * the client id. parse turns every failure it catches into a null return. The no-argument
 * constructor serves the Parcelable creator, which reads the fields back in the order
 * writeToParcel writes them.
 */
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
 * Class for parsing an on-premise registration QR code
 */
@SuppressLint("LongLogTag")
public final class OnPremiseQRScan implements IQRScanResult {
    private static final String TAG = "com.ibm.security.verifysdk." + OnPremiseQRScan.class.getSimpleName() + "(v2.0.6)";
    private String code = "";
    private String detailsUrl = "";
    private String clientId = "";
    /**
     * Unlike the login scan, a missing or zero version is accepted here.
     */
    private int version = 0;
    private boolean ignoreSslCerts = false;

    // ************************************************************************************************************** //
    // ********************************************* Constructors *************************************************** //
    // ************************************************************************************************************** //

    private OnPremiseQRScan () {
    }

    private OnPremiseQRScan(String data) throws VerifySdkException {
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
        VerifyUtils.requireNotNull(data, LogHelper.lookupString("0oRqaMRLJE2dwHAHQJTY"));
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // ANY visibility lets Jackson fill the parser's package-private fields, and unknown
            // keys in the QR data are ignored.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            OnPremiseQrScanParser parser = objectMapper.readValue(data, OnPremiseQrScanParser.class);

            // Assigned first and checked right after; a failed check throws, so parse never
            // returns an object with these left null.
            code = parser.code;
            clientId = parser.client_id;
            version = parser.version;

            VerifyUtils.requireNotNull(code, LogHelper.lookupString("7e1jNKRIfFE3in1UbKfd"));
            VerifyUtils.requireNotNull(clientId, LogHelper.lookupString("QMMQ0r7TkD1Sy10z65pZ"));
            VerifyUtils.requireNotNull(parser.details_url, LogHelper.lookupString("F6IsExcBpMmG8yE3ZIcH"));

            // A details URL that already contains client_id anywhere is kept as it is; otherwise
            // ?client_id= and the client id are appended. For example, a URL ending in /details
            // with client id abc becomes one ending in /details?client_id=abc. The test is a plain
            // substring match, and the separator appended is always a question mark.
            detailsUrl = parser.details_url.contains("client_id") ? parser.details_url : parser.details_url + "?client_id=" + clientId;

            // Options are parsed the same way as in the login scan. Only an ignoreSslCerts entry
            // is read, with its key trimmed, and Boolean.valueOf gives true only for the text true
            // in any letter case. An empty or absent options string leaves the flag false.
            if (parser.options != null) {
                String[] optionItems = parser.options.split(",");
                for (String option : optionItems) {
                    String[] options = option.split("=");
                    if (options.length > 1) {
                        if (options[0].trim().equals("ignoreSslCerts")) {
                            ignoreSslCerts = Boolean.valueOf(options[1]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Only Jackson's IOException is wrapped here, as a registration parse error carrying
            // the raw data; an exception from the null checks leaves the constructor unwrapped and
            // is handled in parse.
            VerifySdkException v = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            v.put("data", data);
            throw v;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }


    // ************************************************************************************************************** //
    // ************************************************* Properties ************************************************* //
    // ************************************************************************************************************** //

    public final boolean isIgnoreSslCerts() {
        return ignoreSslCerts;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getCode() {
        return code;
    }

    public final String getDetailsUrl() {
        return detailsUrl;
    }

    public final int getVersion() {
        return version;
    }


    // ************************************************************************************************************** //
    // ****************************************** IQRScanResult Methods ********************************************* //
    // ************************************************************************************************************** //

    public static OnPremiseQRScan parse(String data) {
        LogHelper.lookupString("imXRgfNy5eXUn0RnMq0c");
        try {
            // Every failure caught below falls through to the null return, so callers check the
            // result for null.
            return new OnPremiseQRScan(VerifyUtils.requireNotNull(data, LogHelper.lookupString("0oRqaMRLJE2dwHAHQJTY")));
        } catch (IllegalArgumentException e) {
            new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL)
                .put("data", data);
        } catch (VerifySdkException e) {
            /* do nothing */
        } finally {
            LogHelper.lookupString("FjNSd9fSoP1nkMBS1XEE");
        }

        return null;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        LogHelper.lookupString("V8TByQ2FjcW4xv2XbF4o");
        // The write order is code, detailsUrl, clientId, version, then the flag byte;
        // createFromParcel must match it field for field.
        dest.writeString(code);
        dest.writeString(detailsUrl);
        dest.writeString(clientId);
        dest.writeInt(version);
        dest.writeByte((byte) (ignoreSslCerts ? 1 : 0));
        LogHelper.lookupString("GDFYSeG7wJ1q29FGmNNl");
    }

    public static final Parcelable.Creator<OnPremiseQRScan> CREATOR = new Parcelable.Creator<OnPremiseQRScan>() {
        @Override
        public final OnPremiseQRScan createFromParcel(Parcel in) {
            LogHelper.lookupString("IdjRYHu6rqXib0GorIOC");
            try {
                OnPremiseQRScan onPremiseQrScan = new OnPremiseQRScan();
                onPremiseQrScan.code = in.readString();
                onPremiseQrScan.detailsUrl = in.readString();
                onPremiseQrScan.clientId = in.readString();
                onPremiseQrScan.version = in.readInt();
                // Any non-zero byte reads as true, matching the 1 written for true.
                onPremiseQrScan.ignoreSslCerts = in.readByte() != 0;
                return onPremiseQrScan;
            } finally {
                LogHelper.lookupString("9rnLTDbMKAzsWfWuuS6A");
            }
        }

        @Override
        public final OnPremiseQRScan[] newArray(int size) {
            return new OnPremiseQRScan[size];
        }
    };

    /**
     * Jackson target; an absent string stays null for the constructor's checks, and an absent
     * version stays 0.
     */
    private static class OnPremiseQrScanParser {
        @JsonProperty("code")
        String code;
        @JsonProperty("details_url")
        String details_url;
        @JsonProperty("client_id")
        String client_id;
        @JsonProperty("version")
        int version;
        @JsonProperty("options")
        String options;
    }
}
