package com.ibm.security.verifysdk;

/**
 * Class for HOTP code generation using the initial counter value and HOTP specific parameters
 * defined by RFC 4226.
 */
public class HotpGeneratorContext extends OtpGeneratorContext {

  private static final String logTag = "com.ibm.security.verifysdk." + HotpGeneratorContext.class.getSimpleName() + "(v2.0.6)";

  /**
   * Primary constructor.
   * <p>
   * On creation, verifies the contents of the secret and if OK initialises the contents.
   * The length of the password is set to a default size.
   *
   * @param secret The secret data.
   * @param counterInitialValue The initial counter value.
   * @throws IllegalArgumentException If secret (argument 1) is null.
   */
  public HotpGeneratorContext(String secret, int counterInitialValue) {
    // Defaults to a 6-digit password and HMAC-SHA1.
    this(secret, 6, HmacAlgorithm.SHA1, counterInitialValue);
  }

  /**
   * Complete constructor.
   * <p>
   * On creation, verifies the contents of the secret and if OK initialises the contents.
   *
   * @param secret       The secret data.
   * @param passwordSize The size of the password (6 or 8 digits) to be generated.
   * @param alg          The hashing algorithm used.
   * @param counterValue The initial counter value.
   * @throws IllegalArgumentException If secret (argument 1), alg (argument 3) is null or if
   *                                  passwordSize (argument 2) is not 6 or 8.
   */
  public HotpGeneratorContext(String secret, int passwordSize, HmacAlgorithm alg, int counterValue) {
    try {
      LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
      // secret and algorithm are inherited fields, assigned before the checks. A failing check
      // still throws, so the instance is never returned.
      this.secret = VerifyUtils.requireNotNull(secret, LogHelper.lookupString("xLWDwDoYYk8rUTl4U7kn"));
      this.algorithm = VerifyUtils.requireNotNull(alg, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));

      // validation
      VerifyUtils.checkArgument(!secret.isEmpty(), LogHelper.lookupString("U0ub7ow7URNwQ7DyOPFH"));
      // Spaces are removed before the length check: "A B" becomes "AB" (length 2) and passes,
      // while " A " becomes "A" and fails.
      VerifyUtils.checkArgument((secret.replaceAll(" ", "").length() > 1), LogHelper.lookupString("BijvGPke6MqdJnDaeHkN"));

      // Only 6 or 8 digit passwords are accepted.
      VerifyUtils.checkArgument((passwordSize == 6 || passwordSize == 8), LogHelper.lookupString("o7PW6REk8eNAQEjaKw1c"));
      VerifyUtils.checkArgument((counterValue >= 0), LogHelper.lookupString("uRwmaEvHV0Sx3wrURgDk"));

      digits = passwordSize;
      // Widens the int counter to long without changing it, e.g. 5 becomes 5L.
      counter = Long.parseLong(String.valueOf(counterValue));
    } finally {
      LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
    }
  }

  /**
   * Constructs a HOTP token.
   *
   * @return A HOTP token.
   */
  @Override
  public String create() {
    return super.create();
  }

  @Override
  protected String create(long counterValue) {
    try {
      LogHelper.lookupString("JzabfkbKddNSqrjBzsm2");
      // counterValue is a primitive, so once boxed it is never null. The range check below is the
      // one that rejects input.
      VerifyUtils.requireNotNull(counterValue, LogHelper.lookupString("qwCvRUmpieXv5d1o1DpH"));
      // Negative counters are rejected before the superclass generates the password.
      VerifyUtils.checkArgument((counterValue >= 0), LogHelper.lookupString("uRwmaEvHV0Sx3wrURgDk"));

      final String password = super.create(counterValue);
      return password;

    } finally {
      LogHelper.lookupString("JzabfkbKddNSqrjBzsm2");
    }
  }
}
