package com.ibm.security.verifysdk;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A class for a Factory pattern to generate token
 *
 * @hide
 */

public abstract class OtpGeneratorContext {
  private static final String TAG =  "com.ibm.security.verifysdk.OtpGeneratorContext(v2.0.6)";
  private static final String DEFAULT_KEY = "12345678901234567890";
  /**
   * Entry d is 10^d for d from 0 to 8. Only indexes 6 and 8 are reached after the digits check.
   */
  private static final int[] DIGITS_POWER = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

  protected String secret;
  protected int digits;
  protected long counter;
  protected HmacAlgorithm algorithm;

  /**
   * Constructor
   */
  public OtpGeneratorContext() {
    // Default initializer
    secret = DEFAULT_KEY;
    digits = 6;
    counter = 0;
    algorithm = HmacAlgorithm.SHA1;
  }

  /**
   * Converts the counter to a 64bit big endian byte array
   * @param value Value to convert
   * @return Big endian bytes of the value
   */
  private byte[] toByteArray(long value) {
    byte[] quad = new byte[8];
    long v = value; //convert the given value to byte array
    // The value is written big-endian: 1 gives 00 00 00 00 00 00 00 01, and 258 ends in 01 02.
    for (int i = 7; i >=0; i--) {
      quad[i] = (byte) (v & 0xFF);
      v >>= 8;
    }
    return quad;
  }

  /**
   * A method to generate token
   *
   * @return String OTP String
   */
  protected String create() {
    // The token uses the current counter, and the counter then advances, so consecutive calls
    // produce consecutive counter values.
    String token = create(secret, digits, algorithm);
    counter++;
    return token;
  }

  /**
   * A method to generate token
   *
   * @return String OTP String
   */
  protected String create(long newCounterValue) {
    // The counter is set to the given value, the token is made from it, and the counter is left at
    // value + 1.
    counter = newCounterValue;
    String token = create(secret, digits, algorithm);
    counter++;
    return token;
  }

  /**
   * A method to generate token with context
   *
   * @return String OTP String
   */
  protected String create(String secret, int digits, HmacAlgorithm algorithm) {
    try {
      LogHelper.lookupString("JzabfkbKddNSqrjBzsm2");

      // Ensure there's a valid key
      this.secret = VerifyUtils.requireNotNull(secret, LogHelper.lookupString("xLWDwDoYYk8rUTl4U7kn"));
      this.algorithm = VerifyUtils.requireNotNull(algorithm, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));
      // Spaces are stripped both for this length check and before decoding the key.
      VerifyUtils.checkArgument(secret.replaceAll(" ", "").length() > 1, LogHelper.lookupString("BijvGPke6MqdJnDaeHkN"));
      VerifyUtils.checkArgument(digits == 6 || digits == 8, LogHelper.lookupString("o7BY4WXn7xTKYBosRc8j"));

      Mac mac = Mac.getInstance(algorithm.toString());
      mac.init(new SecretKeySpec(KeyDecoder.decode(secret.replaceAll(" ", "")), algorithm.toString()));

      byte [] hash = mac.doFinal(toByteArray(counter));
      // The low 4 bits of the last hash byte pick an offset from 0 to 15. The four bytes read then
      // end at index 18 at most, which a 20-byte SHA-1 hash covers.
      int offset = hash[hash.length-1] & 0x0F;
      // The top bit is masked off so the 31-bit value is never negative before the modulo.
      int binary = ((hash[offset]  & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16) | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
      // For example, 1234567890 with 6 digits gives 567890.
      int otp = binary % DIGITS_POWER[digits];
      // The result is zero-padded to the digit count, for example 1234 becomes "001234".
      return String.format("%0" + digits + "d", otp);

    } catch (NoSuchAlgorithmException e) {
      VerifySdkException exception = new VerifySdkException(e);
      exception.put("algorithm", algorithm.toString());

      throw new IllegalArgumentException(exception.getLocalizedMessage());
    } catch (GeneralSecurityException e) {
      VerifySdkException exception = new VerifySdkException(e);
      exception.put("secret", secret);
      exception.put("digits", digits);
      exception.put("algorithm", algorithm.toString());

      throw new IllegalArgumentException(exception.getLocalizedMessage());
    } finally {
      LogHelper.lookupString("weAosmCEYG5OZLUA95vR");
    }
  }
}
