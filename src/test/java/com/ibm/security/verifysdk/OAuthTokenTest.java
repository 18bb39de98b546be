/*
 * Builds OAuthToken from JSON in both snake_case and camelCase keys and checks the computed
 * expiry, the refresh token and the authorization header. Tokens missing an access token or any
 * expiry must throw VerifySdkException.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When a token expires, and the tokens a refresh reads back. */
@RunWith(RobolectricTestRunner.class)
public class OAuthTokenTest {
    @Test
    public void expiresInCountsFromNowAndWinsOverAnAbsoluteDate() throws Exception {
        long before = System.currentTimeMillis();
        OAuthToken token = new OAuthToken("{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":3600,\"expiresOn\":\"2001-01-01T00:00:00.000+00:00\"}");
        long expires = token.getExpiresOn().getTime();
        // expires_in 3600 counts from construction, so expiry must fall between before + 3,600,000
        // ms and now + 3,600,000 ms; the absolute expiresOn in 2001 is ignored.
        assertTrue(expires >= before + 3_600_000L && expires <= System.currentTimeMillis() + 3_600_000L);
        assertEquals("r1", token.getRefreshToken());
        // With no token type given, the header uses Bearer.
        assertEquals("Bearer a1", token.createAuthorizationHeader());
    }

    @Test
    public void aStoredTokenKeepsItsType() throws Exception {
        OAuthToken token = new OAuthToken("{\"accessToken\":\"a1\",\"tokenType\":\"MAC\",\"expiresIn\":3600}");
        // The camelCase form is accepted, and tokenType MAC becomes the header prefix.
        assertEquals("MAC a1", token.createAuthorizationHeader());
    }

    @Test
    public void aTokenWithoutAccessTokenOrExpiryIsRefused() {
        // The first token lacks an access token, the second lacks any expiry.
        assertThrows(VerifySdkException.class, () -> new OAuthToken("{\"refresh_token\":\"r1\",\"expires_in\":3600}"));
        assertThrows(VerifySdkException.class, () -> new OAuthToken("{\"access_token\":\"a1\"}"));
    }
}
