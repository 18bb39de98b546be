/*
 * Checks the one-time-password generators against the published vectors. An HOTP context gives
 * successive codes from its starting counter. TOTP contexts turn a millisecond timestamp into a
 * code for each of the three HMAC algorithms. A digit count other than six or eight is refused.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RFC 4226 (HOTP) and RFC 6238 (TOTP) test vectors, the secrets given in Base32. */
@RunWith(RobolectricTestRunner.class)
public class OtpGeneratorContextTest {
    /**
     * The three secrets differ in length because the TOTP vectors give each algorithm a key of its
     * own size.
     */
    private static final String SHA1_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    private static final String SHA256_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA";
    private static final String SHA512_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNA";

    @Test
    public void hotpCountsUpFromTheGivenCounter() {
        HotpGeneratorContext hotp = new HotpGeneratorContext(SHA1_SECRET, 6, HmacAlgorithm.SHA1, 0);
        // No counter is passed to create, so each call must move the counter on by one: the five
        // codes are the vectors for counters 0 to 4.
        for (String expected : new String[] {"755224", "287082", "359152", "969429", "338314"}) {
            assertEquals(expected, hotp.create());
        }
    }

    @Test
    public void totpMatchesTheRfcVectorsForEachAlgorithm() {
        // Times are in milliseconds: 59_000 and 1_111_111_109_000 are the vectors' 59 and
        // 1111111109 seconds.
        assertEquals("94287082", new TotpGeneratorContext(SHA1_SECRET, 8, HmacAlgorithm.SHA1).create(59_000L));
        assertEquals("07081804", new TotpGeneratorContext(SHA1_SECRET, 8, HmacAlgorithm.SHA1).create(1_111_111_109_000L));
        assertEquals("46119246", new TotpGeneratorContext(SHA256_SECRET, 8, HmacAlgorithm.SHA256).create(59_000L));
        assertEquals("90693936", new TotpGeneratorContext(SHA512_SECRET, 8, HmacAlgorithm.SHA512).create(59_000L));
    }

    @Test
    public void onlySixOrEightDigitsAreMade() {
        // The lambda covers both the constructor and create, so the test holds whichever of them
        // rejects seven digits.
        assertThrows(IllegalArgumentException.class, () -> new HotpGeneratorContext(SHA1_SECRET, 7, HmacAlgorithm.SHA1, 0).create());
    }
}
