package com.ibm.security.verifysdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * Represents metadata of an OTP-based authenticator.
 */

public class OtpAuthenticator implements IAuthenticator {
  private static final String logTag = "com.ibm.security.verifysdk." + CloudMetadata.class.getSimpleName() + "(v2.0.6)";

  public static final Parcelable.Creator<OtpAuthenticator> CREATOR = new Parcelable.Creator<OtpAuthenticator>() {
    public OtpAuthenticator createFromParcel(Parcel in) {
      return new OtpAuthenticator(in);
    }

    public OtpAuthenticator[] newArray(int size) {
      return new OtpAuthenticator[size];
    }
  };

  /**
   * OTPType enum
   */
  public enum OtpType {
    totp,
    hotp
  }

  private String secret;
  private String accountName; // Name of the account
  private String name; // Friendly name of the issuer
  private int digits;
  private int period;
  private String algorithm;
  private int counter;
  private String identifier;
  private OtpType otpType;

  /**
   * Parcelable constructor for this class {@link OtpAuthenticator}.
   * @param in OTP authenticator bundle object
   *
   * @hide
   */
  private OtpAuthenticator(Parcel in)
  {
    VerifyUtils.requireNotNull(in, "Parcel is null");

    // The read order must match writeToParcel exactly: the bundle holding OtpType first, then
    // name, accountName, identifier, algorithm and secret, then digits, counter and period. The
    // OtpType class loader lets the bundle restore the enum.
    Bundle otpBundle = in.readBundle(OtpType.class.getClassLoader());
    this.otpType = ((OtpType) otpBundle.getSerializable("OtpType"));

    this.name = in.readString();
    this.accountName = in.readString();
    this.identifier = in.readString();
    this.algorithm = in.readString();
    this.secret = in.readString();
    this.digits = in.readInt();
    this.counter = in.readInt();
    this.period = in.readInt();
  }

  /**
   * Internal information mapped to JSON for internal consumption
   */
  private static class OtpAuthenticatorParser {
    @JsonProperty("accountName")
    String accountName;
    @JsonProperty("secret")
    String secret;
    @JsonProperty("otpType")
    String otpType;
    @JsonProperty("algorithm")
    String algorithm;
    @JsonProperty("name")
    String name;
    @JsonProperty("identifier")
    String identifier;
    @JsonProperty("period")
    int period;
    @JsonProperty("counter")
    int counter;
    @JsonProperty("digits")
    int digits;
  }

  /**
   * Constructor
   * @param secret Secret used to generate the OTP
   * @param name Name of the issuer
   * @param accountName Name of the account
   * @param digits Number of digits of the OTP
   * @param period Time period for which the OTP is valid
   * @param algorithm Hashing algorithm
   * @param counter HOTP counter
   * @param otpType Type of the OTP
   */
  public OtpAuthenticator(String secret, String name, String accountName, int digits, int period, String algorithm, int counter, OtpType otpType) {
    this.secret = VerifyUtils.requireNotNull(secret, LogHelper.lookupString("xLWDwDoYYk8rUTl4U7kn"));
    this.name = VerifyUtils.requireNotNull(name, LogHelper.lookupString("nvYWD7hVhwxynE6tSSdL"));
    this.accountName = VerifyUtils.requireNotNull(accountName, LogHelper.lookupString("hEwolIorK6UCx0OZVXTa"));
    this.digits = VerifyUtils.requireNotNull(digits, LogHelper.lookupString("bb2Bt7HJ8lHiFpJabtXr"));
    // Each construction draws a fresh random UUID, so two authenticators built from the same
    // values still get distinct identifiers and distinct key names.
    this.identifier = UUID.randomUUID().toString();
    this.period = VerifyUtils.requireNotNull(period, LogHelper.lookupString("LxJ9BeMtDPMyhjuJjLiA"));
    this.algorithm = VerifyUtils.requireNotNull(algorithm, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));
    this.counter = VerifyUtils.requireNotNull(counter, LogHelper.lookupString("qwCvRUmpieXv5d1o1DpH"));
    this.otpType = VerifyUtils.requireNotNull(otpType, LogHelper.lookupString("Vbt2OMAwcFtdEYgLvLaR"));
  }

  /**
   * Constructor with JSON.
   *
   * @param json Input data in JSON format
   */
  @SneakyThrows
  public OtpAuthenticator(String json) {
    LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
    try {
      // Ensure the JSON is present
      VerifyUtils.requireNotNull(json, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));
      ObjectMapper mapper = new ObjectMapper();

      // Enable all fields
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);

      // Disable failure on missing unknowns
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

      // Populate
      OtpAuthenticatorParser otp = mapper.readValue(json, OtpAuthenticatorParser.class);
      // All checks run before any field is assigned, so a failure leaves no half-filled object.
      // Jackson leaves an absent int at 0, which is why period and digits are rejected at 0. An
      // absent counter is accepted as 0.
      VerifyUtils.requireNotNull(otp.secret, "Secret is null");
      VerifyUtils.requireNotNull(otp.algorithm, "Algorithm is null");
      VerifyUtils.requireNotNull(otp.otpType, "OtpType is null");
      VerifyUtils.checkArgument(otp.period != 0, "Period is 0");
      VerifyUtils.checkArgument(otp.digits != 0, "Digits is 0");

      this.secret = otp.secret;
      this.digits = otp.digits;
      this.period = otp.period;
      this.algorithm = otp.algorithm;
      this.counter = otp.counter;
      // valueOf is case-sensitive and accepts only "totp" or "hotp". Any other text throws
      // IllegalArgumentException, which is not an IOException and so passes through unwrapped.
      this.otpType = OtpType.valueOf(otp.otpType);

      // Account name, identifier and name are optional in the JSON, and these setters turn null
      // into "". The identifier is taken from the JSON, not regenerated, so a stored authenticator
      // keeps the same key names.
      this.setAccountName(otp.accountName);
      this.setIdentifier(otp.identifier);
      this.setName(otp.name);
    }
    catch (IOException e) {
      // Read failures are reported as registration parse errors, and the raw JSON is attached
      // under "data".
      VerifySdkException exception  = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
      exception.put("data", json);

      throw exception;
    }
    finally {
      LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
    }
  }

  /**
   * Constructor using OtpQRScan object
   *
   * @param otpScan Object of {@link IQRScanResult}
   *
   * @hide
   */
  OtpAuthenticator(OtpQRScan otpScan)
  {
    VerifyUtils.requireNotNull(otpScan, "OtpQRScan is null");

    this.secret = otpScan.getSecret();
    this.name = otpScan.getIssuer();
    this.accountName = otpScan.getUsername();
    this.digits = otpScan.getDigits();
    this.identifier = UUID.randomUUID().toString();
    this.period = otpScan.getPeriod();
    // The enum constant name is stored here, not its toString() value.
    this.algorithm = otpScan.getAlgorithm().name();
    this.counter = otpScan.getCounter();
    // A scan produced by the QR parser always has the type "totp" or "hotp" in lower case,
    // matching the enum constants.
    this.otpType = OtpType.valueOf(otpScan.getType());
  }

  @Override
  public int describeContents() {
    // No special contents such as file descriptors
    return 0;
  }

  @Override
  public String getAccountName() {
    return accountName;
  }

  /**
   * Returns the hashing algorithm
   *
   * @return Hashing algorithm as a string.
   */
  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Returns counter.
   *
   * @return HOTP counter.
   */
  public int getCounter() {
    return counter;
  }

  /**
   * Returns the number of digits for OTP
   *
   * @return Number of digits used to display OTP
   */
  public int getDigits() {
    return digits;
  }

  @Override
  public String getIdentifier() {
    return identifier;
  }

  @Override
  public String getKeyName(SubType subtype) {

    // A null subtype yields "" instead of a key. Otherwise the key is "<identifier>.<subtype>",
    // for example "abc.X" for identifier "abc" and subtype X.
    if (subtype == null)
      return "";

    return getIdentifier() + "." + subtype.toString();
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Returns the {@link com.ibm.security.verifysdk.OtpAuthenticator.OtpType type} of the OTP.
   *
   * @return OTP type.
   */
  public OtpType getOtpType() {
    return otpType;
  }

  /**
   * Returns time period for which the OTP is valid.
   *
   * @return Time period
   */
  public int getPeriod() {
    return period;
  }

  public String getSecret() {
    return secret;
  }

  @Override
  public String serializeToJson() {
    // The default form masks the secret.
    return serializeToJson(true);
  }

  @Override
  @SneakyThrows
  public String serializeToJson(boolean mask) {
    try {
      // Serialize
      ObjectMapper mapper = new ObjectMapper();
      // Dates are written as ISO-8601 text rather than numeric timestamps.
      mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
      mapper.setDateFormat(new ISO8601DateFormat());
      ObjectWriter writer = mapper.writer();
      String result = writer.writeValueAsString(this);

      // Do mask the secret?
      if (mask) {
        // Keep the last 4 characters - mask the rest
        char[] mask_characters = new char[12];
        Arrays.fill(mask_characters, '*');
        String base32 = getSecret();
        // Secrets of 4 characters or fewer are left unmasked.
        if(base32 != null && base32.length() > 4) {
          // Every occurrence of all but the last 4 characters is replaced, and the prefix is used
          // as a regular expression pattern. For example, "ABCDEFGHIJKLMNOP" becomes
          // "************MNOP".
          result = result.replaceAll(base32.substring(0, base32.length() - 4), new String(mask_characters));
        }
      }

      return result;
    }
    catch (JsonProcessingException e) {
      throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, e.getMessage());
    }
  }

  /**
   * Sets name of the issuer of the OTP
   * @param name Name of the issuer, empty string is used if null value is passed.
   */
  private void setName(String name) {
    this.name = name != null ? name : "";
  }

  /**
   * Sets unique identified associated with this {@link OtpAuthenticator authenticator}.
   * @param identifier A UUID which identifies the currently registered {@link OtpAuthenticator authenticator}.
   */
  private void setIdentifier(String identifier) {
    // An empty string is used if no identifier is provided
    this.identifier = identifier != null ? identifier : "";
  }

  /**
   * Sets Counter
   *
   * @param counter Value of the counter
   *
   */
  public void setCounter(int counter) {
    // Zero is allowed; only negative values are rejected.
    if(counter < 0) {
      throw new IllegalArgumentException(LogHelper.lookupString("uRwmaEvHV0Sx3wrURgDk"));
    }
    this.counter = counter;
  }

  @Override
  public void setAccountName(String accountName) {
    this.accountName = accountName != null ? accountName : "";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order defines the parcel layout and must match the Parcel constructor.
    Bundle otpBundle = new Bundle();
    otpBundle.putSerializable("OtpType", this.getOtpType());
    out.writeBundle(otpBundle);

    out.writeString(this.name);
    out.writeString(this.accountName);
    out.writeString(this.identifier);
    out.writeString(this.algorithm);
    out.writeString(this.secret);
    out.writeInt(this.digits);
    out.writeInt(this.counter);
    out.writeInt(this.period);
  }
}
