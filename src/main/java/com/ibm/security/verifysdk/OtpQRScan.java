package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class that includes OTPGenerator specific properties
 */
public final class OtpQRScan implements IQRScanResult {

  private static final String logTag = "com.ibm.security.verifysdk." + OtpQRScan.class.getSimpleName() + "(v2.0.6)";

  /**
   * The read order matches writeToParcel. additionalData is not written, so it is empty after
   * unparcelling.
   */
  public static final Parcelable.Creator<OtpQRScan> CREATOR = new Parcelable.Creator<OtpQRScan>() {
    @Override
    public OtpQRScan createFromParcel(Parcel parcel) {
      LogHelper.lookupString("IdjRYHu6rqXib0GorIOC");
      try {
        OtpQRScan item = new OtpQRScan();

        item.type = parcel.readString();
        item.issuer = parcel.readString();
        item.secret = parcel.readString();
        item.username = parcel.readString();
        item.algorithm = HmacAlgorithm.getEnum(parcel.readString());
        item.digits = parcel.readInt();
        item.counter = parcel.readInt();
        item.period = parcel.readInt();
        return item;
      }
      finally {
        LogHelper.lookupString("9rnLTDbMKAzsWfWuuS6A");
      }
    }

    @Override
    public OtpQRScan[] newArray(int size) {
      return new OtpQRScan[size];
    }
  };

  private String type = "";
  private String issuer = "";
  private String secret = "";
  private String username = "";
  private HmacAlgorithm algorithm = HmacAlgorithm.SHA1;
  private int digits = 6;
  /**
   * -1 means no counter was given. An hotp URI must supply one.
   */
  private int counter = -1;
  private int period = 30;
  private final Map<String, String> additionalData = new HashMap<>();

  /**
   * Default constructor required for parcelable but it's private so it
   * can't be instantiated outside of the parser.
   */
  private OtpQRScan() {
  }

  /**
   * Constructor is private and should always be created via the parser
   * to ensure it's being populated correctly.
   *
   * <p>This constructor parses the QR code and populates the fields.</p>
   *
   * @param str_otp The string as read from the QR code.
   */
  private OtpQRScan(String str_otp) {
    LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
    try {
      VerifyUtils.requireNotNull(str_otp, LogHelper.lookupString("0oRqaMRLJE2dwHAHQJTY"));

      // Use regex to get tokens
      Matcher tokens = Pattern.compile("otpauth://([ht]otp)/([^?]+)\\?(.*)").matcher(str_otp);

      if (tokens.find()) {
        this.type = tokens.group(1);
        // The label is decoded before splitting, so an encoded colon also separates issuer from
        // user. Parts after the second are ignored.
        String[] labels = urlDecode(tokens.group(2)).split(":");
        if (labels.length > 1) {
          this.issuer = labels[0];
          this.username = labels[1].trim();
        } else {
          this.username = labels[0].trim();
        }
        String[] vals = tokens.group(3).split("&");
        Integer pair_len;

        for (String val : vals) {
          // The split limit of 2 keeps any '=' inside the value, such as Base32 padding. Pairs
          // without '=' are skipped.
          String[] pair = val.split("=", 2);
          pair_len = pair.length;
          if (pair_len >= 2) {
            pair[1] = urlDecode(pair[1]);
            // Keys are matched case-insensitively, and an issuer parameter overrides the issuer
            // taken from the label.
            switch(pair[0].toLowerCase(Locale.ENGLISH)){
              case "secret":
                this.secret = pair[1];
                break;
              case "issuer":
                this.issuer = pair[1];
                break;
              case "counter":
                // An unparsable counter becomes 1, not -1, so it still passes the hotp check.
                this.counter = parseIntOrDefault(pair[1], 1);
                break;
              case "period":
                this.period = parseIntOrDefault(pair[1], 30);
                break;
              case "algorithm":
                this.algorithm = HmacAlgorithm.getEnum(pair[1]);
                break;
              case "digits":
                this.digits = parseIntOrDefault(pair[1], 6);
                // Only 6 and 8 are accepted, the same set the OTP generator allows.
                if (this.digits != 6 && this.digits != 8){
                  throw new IllegalArgumentException(LogHelper.lookupString("mD8Vmm3cHtKdCLjcoK5z"));
                }
                break;
              default:
                // Unknown parameters are kept as additional data
                this.additionalData.put(pair[0].toLowerCase(Locale.ENGLISH), pair[1]);
                break;
            }
          }
        }

        // The counter is checked only for hotp. A totp URI may omit it.
        if(this.getType().equalsIgnoreCase("hotp") && this.getCounter() == -1){
          throw new IllegalArgumentException(LogHelper.lookupString("Pe1qtUt8O74ZbVXquWg8"));
        }

        // This member is non-optional
        if (this.secret.isEmpty()) {
          throw new IllegalArgumentException(LogHelper.lookupString("N4bLKP9iWo8uIUFuAAFk"));
        }
      // If not, the parsing failed
      } else {
        throw new IllegalArgumentException(LogHelper.lookupString("WIn7I9Z1pIAscpPmfK9R"));
      }
    }
    // The OTP string is invalid
    catch(IllegalArgumentException e) {
      VerifySdkException exception = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);

      if (e.getLocalizedMessage().equalsIgnoreCase("invalid digits value")){
        exception = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_OUT_OF_RANGE, "digits");
      }

      exception.put("data", str_otp);

      // Rethrow the original exception
      throw e;
    }
    finally {
      LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
    }
  }

  /**
   * Parses an integer value.
   *
   * @param value The value to parse.
   * @param defaultValue The value returned when parsing fails.
   *
   * @return The parsed value or the default value.
   */
  private static int parseIntOrDefault(String value, int defaultValue) {
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * URL-decodes a value as UTF-8.
   *
   * @param value The value to decode.
   *
   * @return The decoded value, or the value unchanged when decoding isn't supported.
   */
  private static String urlDecode(String value) {
    try {
      // URLDecoder turns '+' into a space and throws IllegalArgumentException on malformed %
      // escapes, which parse turns into a null result.
      value = URLDecoder.decode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      // Keep the undecoded value
    }
    return value;
  }

  /**
   * Parses the argument supplied in the constructor and populates a new instance of
   * {#OtpQRScan} return the new instance or null on failure.
   *
   * <p>Create an instance of the references class, used to return the new
   * {@link OtpQRScan} object.</p>
   *
   * @param str_otp The string as read from the QR code.
   *
   * @return An instance of the {@link OtpQRScan} class or null on failure.
   */
  public static OtpQRScan parse(String str_otp) {
    LogHelper.lookupString("imXRgfNy5eXUn0RnMq0c");
    try {
      // Any IllegalArgumentException raised while parsing makes this return null instead of
      // throwing.
      return new OtpQRScan(VerifyUtils.requireNotNull(str_otp, LogHelper.lookupString("0oRqaMRLJE2dwHAHQJTY")));
    }
    catch (IllegalArgumentException e) {
      return null;
    }
    finally {
      LogHelper.lookupString("FjNSd9fSoP1nkMBS1XEE");
    }
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  /**
   * Gets additional data referenced by the OTP uri.
   *
   * @return A map which holds the key-value pairs reference by the OTP uri.
   */
  public final Map<String, String> getAdditionalData(){
    // The live map is returned, so changes made by the caller affect this instance.
    return this.additionalData;
  }

  /**
   * Returns the hashing algorithm
   *
   * @return Hashing algorithm.
   */
  public final HmacAlgorithm getAlgorithm() {
    return algorithm;
  }

  /**
   * Returns the counter for HOTP.
   *
   * @return HOTP counter
   */
  public final int getCounter() {
    return counter;
  }

  /**
   * Returns the number of digits for OTP.
   *
   * @return Number of digits used to display the OTP.
   */
  public final int getDigits() {
    return digits;
  }
  @Override
  public final String getIssuer() {
    return issuer;
  }

  /**
   * Returns time period for which the OTP is valid.
   *
   * @return Time period
   */
  public final int getPeriod(){
    return period;
  }

  /**
   * Returns the secret.
   *
   * @return A secret that will be used to generate OTP.
   */
  public final String getSecret() {
    return secret;
  }

  /**
   * Returns the OTP uri type.
   *
   * @return Type of the OTP as a string.
   */
  public final String getType() {
    return type;
  }

  @Override
  public final String getUsername() {
    return username;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    LogHelper.lookupString("V8TByQ2FjcW4xv2XbF4o");
    try {

      // The write order defines the parcel layout and must match CREATOR.createFromParcel.
      out.writeString(this.type);
      out.writeString(this.issuer);
      out.writeString(this.secret);
      out.writeString(this.username);
      out.writeString(this.algorithm.toString());
      out.writeInt(this.digits);
      out.writeInt(this.counter);
      out.writeInt(this.period);
    }
    finally {
      LogHelper.lookupString("GDFYSeG7wJ1q29FGmNNl");
    }
  }
}
