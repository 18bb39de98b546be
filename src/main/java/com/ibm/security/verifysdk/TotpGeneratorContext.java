package com.ibm.security.verifysdk;

/**
 * Time-Based One-Time Password (TOTP) generator.
 * <p>
 * It can be used to generate one-time passwords that can be used to authenticate users.
 * </p>
 */
final public class TotpGeneratorContext extends OtpGeneratorContext
{
    /**
     * Log tag for this class.
     */
    private static final String logTag = "com.ibm.security.verifysdk.TotpGeneratorContext(v2.0.6)";

    /**
     * Epoch offset, in seconds, subtracted from the current time to calculate time based OTP.
     */
    private final static long epochOffset = 0L;

    /**
     * The time period (in seconds) after which a new TOTP must be generated.
     */
    private int period = 30;

    /**
     * Instantiate a time-based OTP generator.
     * <p>
     * Instantiates a new Time-based generator suitable to generate codes with a period of 30 seconds from
     * a given hex-encoded secret.
     * </p>
     *
     * @param hexSecret Secret, hex-encoded.
     */
    public TotpGeneratorContext(final String hexSecret, final int digits, final HmacAlgorithm hmacAlgorithm)
    {
        // Uses TotpAuthenticationMethod.DEFAULT_PERIOD, so this constructor and the JSON default
        // stay at the same 30 seconds.
        this(hexSecret, digits, hmacAlgorithm, TotpAuthenticationMethod.DEFAULT_PERIOD);
    }

    /**
     * Instantiate a time-based OTP generator.
     * <p>
     * Instantiates a new Time-based generator suitable to generate codes from a given hex-encoded secret.
     * </p>
     *
     * @param hexSecret Secret, hex-encoded.
     * @param digits Number of digits, either <b>6</b> or <b>8</b> digits.
     * @param hmacAlgorithm HMAC algorithm.
     * @param period OTP interval period, in seconds.
     */
    public TotpGeneratorContext(final String hexSecret, final int digits, final HmacAlgorithm hmacAlgorithm, final int period)
    {
        try
        {
            LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");

            this.secret = VerifyUtils.requireNotNull(hexSecret, LogHelper.lookupString("xLWDwDoYYk8rUTl4U7kn"));
            this.algorithm = VerifyUtils.requireNotNull(hmacAlgorithm, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));

            // A secret must be non-empty and keep at least two characters once spaces are removed:
            // "a b" passes as "ab", while " a " fails.
            VerifyUtils.checkArgument((hexSecret.isEmpty() == false), LogHelper.lookupString("U0ub7ow7URNwQ7DyOPFH"));
            VerifyUtils.checkArgument((hexSecret.replaceAll(" ", "").length() > 1), LogHelper.lookupString("BijvGPke6MqdJnDaeHkN"));
            VerifyUtils.checkArgument((digits == 6 || digits == 8), LogHelper.lookupString("o7BY4WXn7xTKYBosRc8j"));
            // The period must be 1 to 300 seconds inclusive, the same range
            // TotpAuthenticationMethod enforces.
            VerifyUtils.checkArgument((period > 0 && period <= 300), LogHelper.lookupString("4SzpjVptGx4uZxgzln79"));

            this.digits = digits;
            this.period = period;
        }
        finally
        {
            LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
        }
    }

    /**
     * Get the current time step.
     * <p>
     * Calculate the number of elapsed periods since the epoch offset.
     * </p>
     *
     * @return Number of elapsed seconds divided by the period.
     */
    private long currentTimeStep()
    {
        // With epochOffset 0 this counts Unix seconds. At 95 s with a 30 s period the step is 3.
        long totalElapsedSeconds = (System.currentTimeMillis() / 1000L) - epochOffset;

        /* Returns the current time step. */
        return (totalElapsedSeconds / period);
    }

    /**
     * Calculate the remaining time that the current TOTP is valid for.
     *
     * @param period TOTP period. For example 30 seconds.
     * @return The remaining time, in seconds, that the current TOTP is valid for.
     */
    @SuppressWarnings("WeakerAccess")
    public static int remainingTime(final int period)
    {
        VerifyUtils.checkArgument((period > 0), LogHelper.lookupString("1wF2VgbHWzKPdaa4WzHm"));

        // Despite the name this holds seconds. At 95 s with a 30 s period: 30 - (95 % 30) = 25
        // seconds left. The result is always between 1 and period.
        final long periodMillis = period;
        final long elapsedMillis = (System.currentTimeMillis() / 1000) - epochOffset;

        return (int) (periodMillis - (elapsedMillis % periodMillis));
    }

    /**
     * Creates one time password based on the current time and step size.
     *
     * @return The current OTP based on the current time.
     */
    @Override
    public final String create()
    {
        return super.create(this.currentTimeStep());
    }

    /**
     * Creates one time password based on the current time and step size.
     *
     * @param period OTP time interval, in seconds.
     * @return The current OTP based on the current time.
     */
    @SuppressWarnings("WeakerAccess")
    public final String create(final int period)
    {
        try
        {
            LogHelper.lookupString("JzabfkbKddNSqrjBzsm2");

            // Uses the argument, not the stored period, and does not change the stored period. At
            // 95 s with period 60 the step is 1.
            VerifyUtils.checkArgument((period > 0 && period <= 300), LogHelper.lookupString("4SzpjVptGx4uZxgzln79"));

            long totalElapsedSeconds = (System.currentTimeMillis() / 1000) - epochOffset;

            return super.create(totalElapsedSeconds / period);
        }
        finally
        {
            LogHelper.lookupString("weAosmCEYG5OZLUA95vR");
        }
    }

    /**
     * Creates one time password.
     *
     * @param millis Time, in milliseconds, to be used for OTP.
     * @return TOTP value.
     */
    @Override
    public final String create(final long millis)
    {
        try
        {
            LogHelper.lookupString("JzabfkbKddNSqrjBzsm2");

            // Converts milliseconds to seconds before dividing by the stored period: 95000 ms at
            // 30 s gives step 3.
            return super.create(((millis / 1000) - epochOffset) / period);
        }
        finally
        {
            LogHelper.lookupString("weAosmCEYG5OZLUA95vR");
        }
    }
}
