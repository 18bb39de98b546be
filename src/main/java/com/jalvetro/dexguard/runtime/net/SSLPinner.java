/*
 * Builds one TLS SSLContext around the given trust manager, with null arguments selecting the
 * default key managers and randomness. Its socket factory is set on each connection opened.
 */
package com.jalvetro.dexguard.runtime.net;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Opens HTTPS connections that trust only what the given trust manager accepts.
 */
public class SSLPinner {

    private final SSLSocketFactory socketFactory;

    public SSLPinner(PublicKeyTrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Setup failure becomes an unchecked exception, so construction either succeeds or
            // throws.
            throw new IllegalStateException(e);
        }
    }

    public HttpsURLConnection open(URL url) throws IOException {
        // A URL that is not https yields another connection type, and the cast throws
        // ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // The factory must be set before the connection is made, which is why it happens here,
        // before the caller uses the connection.
        connection.setSSLSocketFactory(socketFactory);
        return connection;
    }
}
