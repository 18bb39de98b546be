/*
 * Feeds sample QR payloads to the four scan parsers and checks the fields each one pulls out. Each
 * parser must turn a payload that lacks a required field, or is not in its format, into null
 * instead of throwing.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QR payloads of each kind, and the malformed ones each parser turns away (parse gives null). */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {
    @Test
    public void cloudRegistration() {
        String qr = "{\"code\":\"abc123\",\"accountName\":\"alice\",\"registrationUri\":\"https://t.example/v1.0/authenticators/registration\",\"version\":{\"number\":\"1.0.0\",\"platform\":\"com.ibm.security.access.verify\"}}";
        CloudQRScan scan = CloudQRScan.parse(qr);
        assertEquals("abc123", scan.getCode());
        assertEquals("1.0.0", scan.getVersion());
        assertEquals("https://t.example/v1.0/authenticators/registration", scan.getRegisterUri());
        // A missing accountName is not an error and the getter gives an empty string, while
        // renaming registrationUri makes the whole payload invalid.
        assertEquals("", CloudQRScan.parse(qr.replace("\"accountName\":\"alice\",", "")).getAccountName());
        assertNull(CloudQRScan.parse(qr.replace("\"registrationUri\"", "\"uri\"")));
        assertNull(CloudQRScan.parse("not json"));
    }

    @Test
    public void onPremiseRegistration() {
        String qr = "{\"code\":\"c1\",\"client_id\":\"AuthenticatorClient\",\"details_url\":\"https://isam.example/mga/sps/mmfa/user/mgmt/details\",\"version\":1,\"options\":\"ignoreSslCerts=true\"}";
        OnPremiseQRScan scan = OnPremiseQRScan.parse(qr);
        // The client_id is appended to details_url as a query parameter, and the options string
        // sets the ignore-certificates flag.
        assertEquals("https://isam.example/mga/sps/mmfa/user/mgmt/details?client_id=AuthenticatorClient", scan.getDetailsUrl());
        assertTrue(scan.isIgnoreSslCerts());
        // Without code the on-premise payload is rejected.
        assertNull(OnPremiseQRScan.parse(qr.replace("\"code\":\"c1\",", "")));
    }

    @Test
    public void otpUri() {
        OtpQRScan totp = OtpQRScan.parse("otpauth://totp/ACME%20Co:john@example.com?secret=HXDMVJECJJWSRB3HWIZR4IFUGFTMXBOZ&period=60&digits=8");
        // The issuer part of the label is percent-decoded and split from the username at the
        // colon.
        assertEquals("ACME Co", totp.getIssuer());
        assertEquals("john@example.com", totp.getUsername());
        assertEquals(60, totp.getPeriod());
        assertEquals(8, totp.getDigits());
        // Rejected in turn: the hotp type, a digit count of seven, and a URI without a secret.
        assertNull(OtpQRScan.parse("otpauth://hotp/john?secret=HXDMVJECJJWSRB3H"));
        assertNull(OtpQRScan.parse("otpauth://totp/john?secret=HXDMVJECJJWSRB3H&digits=7"));
        assertNull(OtpQRScan.parse("otpauth://totp/john?issuer=ACME"));
    }

    @Test
    public void cloudLogin() {
        String qr = "{\"lsi\":\"l1\",\"serviceName\":\"Verify\",\"expiry\":\"2030-01-01T00:00:00Z\",\"location\":\"https://t.example/v1.0/qr/login\"}";
        assertEquals("l1", CloudQRLoginScan.parse(qr).getLsi());
        // lsi is required; the other fields alone don't make a valid login payload.
        assertNull(CloudQRLoginScan.parse(qr.replace("\"lsi\":\"l1\",", "")));
    }
}
