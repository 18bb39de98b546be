/*
 * Runs a local HTTPS server with the key pair from a PKCS12 test resource and checks public-key
 * pinning at two levels. The first is the trust manager alone, given the server's certificate
 * chain. The second is the fetcher, which makes a WebView-style request through an SSL pinner. A
 * matching pin yields the server's response; a wrong pin yields an empty body and reports the URL
 * to the failure listeners.
 */
package com.jalvetro.dexguard.runtime.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinningTest {

    /** SHA-256 of the public key of the certificate in localhost.p12. */
    private static final String PIN = "AF:B4:32:7D:B6:AC:26:49:E1:DA:15:AF:F7:9E:4F:23:B1:09:BF:4F:70:5B:D2:14:19:AC:F5:77:B9:64:C8:1B";
    /**
     * A pin that does not match the test certificate, so the trust manager must reject it.
     */
    private static final String OTHER_PIN = "ca6dbf17d3a3171b6cce771634d47c08b7007edd68bcf3deede834d42e917fa2";

    private final MockWebServer server = new MockWebServer();
    private KeyStore keyStore;

    @Before
    public void serveOverTls() throws Exception {
        keyStore = KeyStore.getInstance("PKCS12");
        // The resource name is relative, so it resolves next to this class in its package on the
        // test classpath.
        try (InputStream in = getClass().getResourceAsStream("localhost.p12")) {
            keyStore.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied so the server presents the keystore's certificate; the
        // null trust managers and random source fall back to the defaults.
        context.init(keys.getKeyManagers(), null, null);
        // With false the server expects TLS directly, not a proxy CONNECT first.
        server.useHttps(context.getSocketFactory(), false);
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void trustManagerAcceptsOnlyThePinnedKey() throws Exception {
        // The chain holds only the certificate stored under alias a.
        X509Certificate[] chain = {(X509Certificate) keyStore.getCertificate("a")};
        // Returning without an exception is the pass.
        new PublicKeyTrustManager(new String[]{PIN}).checkServerTrusted(chain, "ECDHE_ECDSA");
        assertThrows(CertificateException.class,
                () -> new PublicKeyTrustManager(new String[]{OTHER_PIN}).checkServerTrusted(chain, "ECDHE_ECDSA"));
    }

    @Test
    public void fetchLoadsFromAPinnedServer() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<p>hi</p>"));
        // Collects URLs handed to the pin-failure listener; it must stay empty for a pinned
        // server.
        List<String> wrong = new ArrayList<>();
        WebResourceResponse response = PinnedHttpFetcher.fetch(Uri.parse(server.url("/a").toString()), "GET",
                Collections.singletonMap("X-Test", "1"), new SSLPinner(new PublicKeyTrustManager(new String[]{PIN})),
                Collections.singletonList(wrong::add));
        // fetch splits the Content-Type header into the MIME type and the charset encoding.
        assertEquals("text/html", response.getMimeType());
        assertEquals("utf-8", response.getEncoding());
        assertEquals("<p>hi</p>", new String(response.getData().readAllBytes()));
        // The extra request header reaches the server.
        assertEquals("1", server.takeRequest().getHeader("X-Test"));
        assertEquals(0, wrong.size());
    }

    @Test
    public void fetchRefusesAnUnpinnedServer() throws Exception {
        server.enqueue(new MockResponse().setBody("secret"));
        List<String> wrong = new ArrayList<>();
        String url = server.url("/a").toString();
        // A null method and null headers are accepted here.
        WebResourceResponse response = PinnedHttpFetcher.fetch(Uri.parse(url), null, null,
                new SSLPinner(new PublicKeyTrustManager(new String[]{OTHER_PIN})), Collections.singletonList(wrong::add));
        // A refused connection gives an empty body rather than an exception or a null response,
        // and the URL reaches the listener exactly once.
        assertEquals(0, response.getData().readAllBytes().length);
        assertEquals(Collections.singletonList(url), wrong);
    }
}
