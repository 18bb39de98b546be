/*
 * Derives two Base64 strings, without line breaks, from the first signing certificate of the
 * running package: its SHA-256 digest and its X.509 public key. Both work inside
 * Single.fromCallable, so the package lookup and any failure happen on subscription and reach the
 * subscriber as the Single's error.
 */
package com.solraria.cosma.core.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import io.reactivex.Single;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;

/**
 * Keys taken from the certificate the app is signed with.
 */
public final class ContextSecurityHelper {

    private ContextSecurityHelper() {
    }

    /**
     * Base64 of the SHA-256 hash of the signing certificate.
     */
    public static Single<String> getAppSignature(Context context) {
        return Single.fromCallable(() -> Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(signingCertificate(context)), Base64.NO_WRAP));
    }

    /**
     * Base64 of the public key of the signing certificate.
     */
    public static Single<String> getContextKey(Context context) {
        return Single.fromCallable(() -> Base64.encodeToString(CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signingCertificate(context)))
                .getPublicKey().getEncoded(), Base64.NO_WRAP));
    }

    private static byte[] signingCertificate(Context context) throws PackageManager.NameNotFoundException {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        // A missing or empty signature array throws here, and inside fromCallable that becomes an
        // error of the returned Single; when there are several signatures only the first is used.
        if (signatures == null || signatures.length == 0) {
            throw new IllegalStateException("The application is not signed");
        }
        return signatures[0].toByteArray();
    }
}
