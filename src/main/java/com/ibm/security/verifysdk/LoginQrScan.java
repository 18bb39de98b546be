/*
 * Parses the JSON payload of a login QR code into an lsi value, a details URL, a version and an
 * ignoreSslCerts flag. lsi, details_url and a nonzero version are required. parse returns null
 * instead of throwing when data is null or cannot be parsed. Instances also travel as a
 * Parcelable, so writeToParcel and readFromParcel must keep the same field order.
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

@Deprecated
public final class LoginQrScan
    implements IQRScanResult {

    private static final String TAG =
        "com.ibm.security.verifysdk." + LoginQrScan.class.getSimpleName() + "(v2.0.6)";

    /**
     * Jackson binding target whose JSON keys match the annotations; version stays 0 when absent,
     * which the constructor treats as missing.
     */
    private static class LoginQrScanParser {
        @JsonProperty("lsi")
        String lsi;
        @JsonProperty("details_url")
        String details_url;
        @JsonProperty("version")
        int version;
        @JsonProperty("options")
        String options;
    }

    private String lsi = "";
    private String detailsUrl = "";
    private int version;
    private boolean ignoreSslCerts = false;

    private LoginQrScan() {

    }

    /**
     * Fills the fields from data or throws AUTHENTICATION_UNABLE_TO_PARSE carrying the raw data.
     * Jackson's parse errors are IOExceptions, so malformed JSON and a missing required key both
     * end up in that one catch.
     */
    private LoginQrScan(String data) throws VerifySdkException {
        LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");

        StringBuilder builder = new StringBuilder();
        builder.append("  data: ");
        // Any "code" value is masked to its last four characters before it is put into the
        // message.
        builder.append(data.replaceAll(LogHelper.CODE_PATTERN, LogHelper.CODE_MASK));

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // ANY visibility lets Jackson set the parser's package-private fields directly;
            // unknown JSON keys are ignored rather than failing the parse.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            LoginQrScanParser qrScanParsed = objectMapper.readValue(data, LoginQrScanParser.class);

            if (null == qrScanParsed.lsi) {
                throw new IllegalArgumentException(LogHelper.lookupString("AlnYVRmvIQlsXIViws2a"));
            }
            if (null == qrScanParsed.details_url) {
                throw new IllegalArgumentException(LogHelper.lookupString("3zjzQQZqqrHRVKVpVsQ8"));
            }
            if (0 == qrScanParsed.version) {
                throw new IllegalArgumentException(LogHelper.lookupString("Yn5XhQnLNETQkoMohMhO"));
            }

            this.lsi = qrScanParsed.lsi;
            this.detailsUrl = qrScanParsed.details_url;
            this.version = qrScanParsed.version;

            // Options are comma-separated key=value pairs. Example: "foo=1, ignoreSslCerts=TRUE"
            // sets the flag true, since the key is trimmed and Boolean.valueOf ignores case.
            // "ignoreSslCerts= true" gives false because the value is not trimmed. Entries without
            // "=" are skipped.
            if ((qrScanParsed.options != null) && !qrScanParsed.options.isEmpty()) {
                String[] optionsList = qrScanParsed.options.split(",");
                for (String s : optionsList) {
                    String[] s2 = s.split("=");

                    if (s2.length > 1) {
                        if (s2[0].trim().equals("ignoreSslCerts")) {
                            ignoreSslCerts = Boolean.valueOf(s2[1]);
                        }
                    }
                }
            }
        } catch ( IOException | IllegalArgumentException e) {
            VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
            verifySdkException.put("data", data);
            throw verifySdkException;
        } finally {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Returns the parsed scan, or null for null data or any parse failure; callers must check for
     * null.
     */
    public static LoginQrScan parse(String data) {
        LogHelper.lookupString("imXRgfNy5eXUn0RnMq0c");

        StringBuilder builder = new StringBuilder();
        builder.append("QR code data: ");
        builder.append(null == data
            ? data
            : data.replaceAll(LogHelper.CODE_PATTERN, LogHelper.CODE_MASK));

        try {
            LoginQrScan retVal = new LoginQrScan(VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0")));
            return retVal;
        } catch (IllegalArgumentException e) {
            new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL)
                .put("data", data);
        } catch (VerifySdkException e) {
            // unparsable data yields null
        } finally {
            LogHelper.lookupString("FjNSd9fSoP1nkMBS1XEE");
        }

        return null;
    }

    public static final Parcelable.Creator<LoginQrScan> CREATOR = new Parcelable.Creator<LoginQrScan>() {
        @Override
        public LoginQrScan createFromParcel(Parcel inputParcel) {
            return readFromParcel(inputParcel);
        }

        @Override
        public LoginQrScan[] newArray(int size) {
            return createArray(size);
        }

        // Reads fields in exactly the order writeToParcel writes them: detailsUrl, lsi, version,
        // then ignoreSslCerts as a byte.
        private LoginQrScan readFromParcel(Parcel inputParcel) {
            LoginQrScan  retParcel = new LoginQrScan ();
            retParcel.detailsUrl = inputParcel.readString();
            retParcel.lsi = inputParcel.readString();
            retParcel.version = inputParcel.readInt();
            retParcel.ignoreSslCerts = inputParcel.readByte() != 0;
            return retParcel;
        }

        private LoginQrScan[] createArray(int size) {
            return new LoginQrScan [size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public String getLsi() {
        return lsi;
    }

    public boolean isIgnoreSslCerts() {
        return ignoreSslCerts;
    }

    @Override
    public void writeToParcel(Parcel dest, int paramInt) {
        dest.writeString(detailsUrl);
        dest.writeString(lsi);
        dest.writeInt(version);
        // The boolean is stored as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (ignoreSslCerts ? 1 : 0));
    }
}
