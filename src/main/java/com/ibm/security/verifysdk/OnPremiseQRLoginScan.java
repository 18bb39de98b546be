/*
 * Turns the JSON text of a login QR code into an object holding the lsi, details URL, version and
 * an ignoreSslCerts option, and lets it travel between Android components as a Parcelable. The
 * static parse method is the entry point. It calls the private constructor, which deserializes
 * with Jackson, rejects a missing lsi, a missing details_url or a zero version, and then scans the
 * options string. Every failure that parse catches ends in a null return, so callers test for null
 * rather than catch exceptions. The no-argument constructor serves the Parcelable creator, which
 * refills the fields in the order writeToParcel wrote them.
 */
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
 * Class for parsing an on-premise QR login code
 */
public final class OnPremiseQRLoginScan implements IQRScanResult {
    private static final String TAG = "com.ibm.security.verifysdk." + OnPremiseQRLoginScan.class.getSimpleName() + "(v2.0.6)";
    private String lsi = "";
    private String detailsUrl = "";
    /**
     * The parsing constructor never stores zero here, because it rejects a zero version.
     */
    private int version;

    /**
     * Stays false unless the options string sets ignoreSslCerts to true.
     */
    private boolean ignoreSslCerts = false;

    // ************************************************************************************************************** //
    // ********************************************* Constructors *************************************************** //
    // ************************************************************************************************************** //

    private OnPremiseQRLoginScan() {
    }

    private OnPremiseQRLoginScan(String data) throws VerifySdkException {
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
        // builds a masked copy of the data; the result is not used
        new StringBuilder("  data: ").append(data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\""));
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // ANY visibility lets Jackson fill the parser's package-private fields, and unknown
            // keys in the QR data are ignored.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            OnPremiseQRLoginScanParser parser = objectMapper.readValue(data, OnPremiseQRLoginScanParser.class);

            if (parser.lsi == null) {
                throw new IllegalArgumentException(LogHelper.lookupString("AlnYVRmvIQlsXIViws2a"));
            }

            if (parser.details_url == null) {
                throw new IllegalArgumentException(LogHelper.lookupString("3zjzQQZqqrHRVKVpVsQ8"));
            }

            // Jackson leaves an int at 0 when the key is missing, so this check rejects both an
            // absent version and an explicit zero.
            if (parser.version == 0) {
                throw new IllegalArgumentException(LogHelper.lookupString("Yn5XhQnLNETQkoMohMhO"));
            }

            lsi = parser.lsi;
            detailsUrl = parser.details_url;
            version = parser.version;

            if (parser.options != null && !parser.options.isEmpty()) {
                // Options are comma-separated key=value pairs, and an entry without '=' is
                // skipped. For example, "ignoreSslCerts=true,x=1" sets the flag to true. Only the
                // key is trimmed, Boolean.valueOf returns true only for the text true in any
                // letter case, and the last ignoreSslCerts entry decides.
                for (String option : parser.options.split(",")) {
                    String[] options = option.split("=");
                    if (options.length > 1) {
                        if (options[0].trim().equals("ignoreSslCerts")) {
                            ignoreSslCerts = Boolean.valueOf(options[1]);
                        }
                    }
                }
            }

        } catch (IOException | IllegalArgumentException e) {
            // Jackson and validation failures become an authentication parse error with the raw QR
            // data attached.
            VerifySdkException v = new VerifySdkException(e, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
            v.put("data", data);
            throw v;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }


    // ************************************************************************************************************** //
    // ************************************************* Properties ************************************************* //
    // ************************************************************************************************************** //

    public final String getDetailsUrl() {
        return detailsUrl;
    }

    public final String getLsi() {
        return lsi;
    }


    // ************************************************************************************************************** //
    // ****************************************** IQRScanResult Methods ********************************************* //
    // ************************************************************************************************************** //

    public static OnPremiseQRLoginScan parse(String data) {
        LogHelper.lookupString("imXRgfNy5eXUn0RnMq0c");

        // builds a masked copy of the data; the result is not used
        new StringBuilder("QR code data: ").append(data == null ? data : data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\""));

        try {
            // data is checked before the constructor runs, because the constructor calls
            // replaceAll on it first.
            return new OnPremiseQRLoginScan(VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0")));
        } catch (IllegalArgumentException e) {
            new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL)
                .put("data", data);
        } catch (VerifySdkException e) {
            /* do nothing */
        } finally {
            LogHelper.lookupString("FjNSd9fSoP1nkMBS1XEE");
        }

        // Reached after any caught failure; a null return is the only sign to the caller that
        // parsing failed.
        return null;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public final boolean isIgnoreSslCerts() {
        return ignoreSslCerts;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order is detailsUrl, lsi, version, then the flag byte; createFromParcel must
        // read in exactly this order or the fields receive each other's values.
        dest.writeString(detailsUrl);
        dest.writeString(lsi);
        dest.writeInt(version);
        dest.writeByte((byte) (ignoreSslCerts ? 1 : 0));
    }

    public static final Parcelable.Creator<OnPremiseQRLoginScan> CREATOR = new Parcelable.Creator<OnPremiseQRLoginScan>() {
        @Override
        public final OnPremiseQRLoginScan createFromParcel(Parcel in) {
            VerifyUtils.requireNotNull(in, "Parcel is null");

            OnPremiseQRLoginScan onPremiseQrScan = new OnPremiseQRLoginScan();
            onPremiseQrScan.detailsUrl = in.readString();
            onPremiseQrScan.lsi = in.readString();
            onPremiseQrScan.version = in.readInt();
            // The boolean travels as a byte, 1 for true and 0 for false, so any non-zero byte
            // reads back as true.
            onPremiseQrScan.ignoreSslCerts= in.readByte() != 0;
            return onPremiseQrScan;
        }

        @Override
        public final OnPremiseQRLoginScan[] newArray(int size) {
            return new OnPremiseQRLoginScan[size];
        }
    };

    /**
     * Jackson target; a missing string stays null and a missing version stays 0, both of which the
     * constructor rejects.
     */
    private static class OnPremiseQRLoginScanParser {
        @JsonProperty("lsi")
        String lsi;
        @JsonProperty("details_url")
        String details_url;
        @JsonProperty("version")
        int version;
        @JsonProperty("options")
        String options;
    }
}
