package com.ibm.security.verifysdk;

import org.bouncycastle.util.encoders.Base32;

import java.util.Locale;

/**
 * Decodes an OTP secret: RFC 4648 Base32, in either case, with its padding optional (otpauth URIs
 * leave it out).
 */
final class KeyDecoder {
    private KeyDecoder() {}

    static byte[] decode(String secret) {
        StringBuilder padded = new StringBuilder(secret.toUpperCase(Locale.ROOT));
        while (padded.length() % 8 != 0) {
            padded.append('=');
        }
        return Base32.decode(padded.toString());
    }
}
