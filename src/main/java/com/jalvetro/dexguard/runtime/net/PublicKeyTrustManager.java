/*
 * Accepts a chain once a pinned key is found while walking up from the leaf. The walk continues
 * only while each certificate verifies as signed by the next, and stops at the first broken link,
 * so a pinned key beyond it does not count. Pins are normalized to lowercase hex without colons,
 * which is the form hash produces for comparison.
 */
package com.jalvetro.dexguard.runtime.net;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a certificate chain only if one of its certificates carries a pinned public key. A pin
 * is the SHA-256 of the key's encoded SubjectPublicKeyInfo: as a hex string (colons allowed), or
 * as 32 ints of one byte each, pins following each other in one array.
 */
public class PublicKeyTrustManager implements X509TrustManager {

    private final Set<String> pins = new HashSet<>();

    public PublicKeyTrustManager(String[] sha256CertificateCodes) {
        for (String code : sha256CertificateCodes) {
            // For example, "AB:cd" is stored as "abcd".
            pins.add(code.replace(":", "").toLowerCase(Locale.ROOT));
        }
    }

    public PublicKeyTrustManager(int[] sha256CertificateCodes) {
        StringBuilder pin = new StringBuilder();
        // Only the low 8 bits of each int are kept. Every 32 values close one pin, and a trailing
        // group of fewer than 32 is dropped: 64 ints give two pins, while 40 give one and ignore
        // the last 8.
        for (int i = 0; i < sha256CertificateCodes.length; i++) {
            pin.append(String.format(Locale.ROOT, "%02x", sha256CertificateCodes[i] & 0xff));
            if (i % 32 == 31) {
                pins.add(pin.toString());
                pin.setLength(0);
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client chains are judged by the same pin rule.
        checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (int i = 0; i < chain.length; i++) {
            // Certificate i-1 must be issued and signed by certificate i for the walk to reach i.
            if (i > 0 && !isSignedBy(chain[i - 1], chain[i])) {
                break;
            }
            if (pins.contains(hash(chain[i].getPublicKey().getEncoded()))) {
                return;
            }
        }
        throw new CertificateException("No pinned public key in the certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    private static boolean isSignedBy(X509Certificate certificate, X509Certificate issuer) {
        // Matching the names first avoids a signature check against an unrelated key.
        if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            return false;
        }
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            // Any failure to verify counts as an unlinked pair and ends the walk.
            return false;
        }
    }

    private static String hash(byte[] data) throws CertificateException {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, 64 characters in all, the same
            // form the constructors store.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }
}
