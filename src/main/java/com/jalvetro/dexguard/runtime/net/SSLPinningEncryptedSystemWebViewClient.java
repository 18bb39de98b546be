/*
 * Serves a Cordova system WebView's requests from three sources. Requests matching a decoded
 * scheme or prefix are fetched through PinnedHttpFetcher with an SSLPinner built on a
 * PublicKeyTrustManager. URLs starting with assetUrlPrefix are opened from the AssetManager
 * through an AssetInputStreamFactory. Everything else falls back to the Cordova superclass. On API
 * 21 and later the request-object overload hands off to RequestRouter, which forwards the method
 * and headers; the String overload passes null for both.
 */
package com.jalvetro.dexguard.runtime.net;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jalvetro.dexguard.runtime.encryption.AssetInputStreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Extends Cordova's SystemWebViewClient so that unrouted requests keep Cordova's default handling.
 */
public class SSLPinningEncryptedSystemWebViewClient extends SystemWebViewClient{


    private AssetManager assetManager;
    private String assetUrlPrefix;
    private AssetInputStreamFactory inputStreamFactory;
    private SSLPinner pinner;
    /**
     * This same list instance is handed to PinnedHttpFetcher on every pinned fetch, from both
     * interception paths.
     */
    private final List<WrongSSLCertificateListener> wrongCertificateListeners;
    /**
     * XORed into every char by decryptString.
     */
    private static long decodeKey = 8936890072465413245L;


    /**
     * Every other constructor chains here, so each instance wraps its trust manager in a fresh
     * SSLPinner.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String assetUrlPrefix, AssetInputStreamFactory inputStreamFactory, PublicKeyTrustManager trustManager) {
        super(engine);
        this.assetManager = assetManager;
        this.pinner = new SSLPinner(trustManager);
        wrongCertificateListeners = new LinkedList<WrongSSLCertificateListener>();
        this.assetUrlPrefix = assetUrlPrefix;
        this.inputStreamFactory = inputStreamFactory;
    }

    /**
     * The pin-code overloads, taking either strings or ints, only build a PublicKeyTrustManager
     * from the codes and delegate.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager,
                                   String assetUrlPrefix, AssetInputStreamFactory inputStreamFactory,
                                   String[] sha256CertificateCodes) {
        this(engine, assetManager, assetUrlPrefix, inputStreamFactory, new PublicKeyTrustManager(sha256CertificateCodes));
    }

    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager,
                                   String assetUrlPrefix, AssetInputStreamFactory inputStreamFactory,
                                   int[] sha256CertificateCodes) {
        this(engine, assetManager, assetUrlPrefix, inputStreamFactory, new PublicKeyTrustManager(sha256CertificateCodes));
    }

    /**
     * The constructors without a factory use DefaultAssetInputStreamFactory, which opens assets as
     * stored.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager,
                                   String assetUrlPrefix, PublicKeyTrustManager pinner) {
        this(engine, assetManager, assetUrlPrefix, new DefaultAssetInputStreamFactory(), pinner);
    }

    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager,
                                   String assetUrlPrefix, int[] sha256CertificateCodes) {
        this(engine, assetManager, assetUrlPrefix, new DefaultAssetInputStreamFactory(), new PublicKeyTrustManager(sha256CertificateCodes));
    }

    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager,
                                   String assetUrlPrefix, String[] sha256CertificateCodes) {
        this(engine, assetManager, assetUrlPrefix, new DefaultAssetInputStreamFactory(), new PublicKeyTrustManager(sha256CertificateCodes));
    }



    private WebResourceResponse loadAsset(String url) {
        String mimeType = null;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String path = url.substring(assetUrlPrefix.length());
        if (!(path.lastIndexOf('.') < 0)) {
            mimeType = mimeTypeMap.getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1));
        }
        InputStream assetInputStream;
        try {
            assetInputStream = inputStreamFactory.createInputStream(assetManager, path);
        }
        catch (IOException e) {
            // Returning null from shouldInterceptRequest leaves loading to the WebView, so an
            // asset the factory cannot open is not served by this client.
            return null;
        }
        return new WebResourceResponse(mimeType, decryptString(""), assetInputStream);
    }

    // Decodes an obfuscated string constant: the first char is the key for the rest.
    private static String decryptString(String encryptedString) {
        char[] encryptedChars = (encryptedString == null) ? null : encryptedString.toCharArray();
        char key = encryptedChars[0];
        char[] result = new char[encryptedChars.length - 1];

        for (int i = 1; i < encryptedChars.length; i++) {
            // Each output char at i-1 is input char i XOR the low 16 bits of decodeKey XOR key*i,
            // so the same input always decodes to the same text.
            result[i - 1] = (char) (encryptedChars[i] ^ decodeKey ^ (key * i));
        }
        return new String(result);
    }
    
    /**
     * Duplicates are allowed, and remove drops only the first matching entry, per
     * List.remove(Object).
     */
    public void addWrongCertificateListener(WrongSSLCertificateListener listener) {
        wrongCertificateListeners.add(listener);
    }

    public void removeWrongCertificateListener(WrongSSLCertificateListener listener) {
        wrongCertificateListeners.remove(listener);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Below API 21 this returns null, leaving the request to the WebView.
        if (Build.VERSION.SDK_INT<21) return null;
        WebResourceResponse response = RequestRouter.route(this, request);
        if (response != null) {
            return response;
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The decoded-prefix test runs first, so a URL matching it is fetched pinned even if it
        // also starts with assetUrlPrefix.
        if (!url.startsWith(decryptString(""))) {
            if ((url.startsWith(assetUrlPrefix))) {
                return loadAsset(url);
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }
        Uri uri = Uri.parse(url);
        // The String overload carries only the URL, so the method and headers go as null.
        return PinnedHttpFetcher.fetch(uri, null, null, pinner, wrongCertificateListeners);
    }
    


    static final class DefaultAssetInputStreamFactory implements AssetInputStreamFactory {
        @Override
        public InputStream createInputStream(AssetManager assets, String path) throws IOException {
            return assets.open(path);
        }
    }

    /**
     * NewApi is suppressed because WebResourceRequest getters need API 21, and route is only
     * reached after shouldInterceptRequest's SDK check.
     */
    @SuppressLint("NewApi")
    static final class RequestRouter {
        private static char[] keyTable = {};
        static WebResourceResponse route(SSLPinningEncryptedSystemWebViewClient client,
                                         WebResourceRequest request) {
            // A matching scheme gets a pinned fetch that keeps the request's own method and
            // headers.
            if (request.getUrl().getScheme().equals(decodeKeyed(!URLUtil.isAssetUrl("file:///android_asset/"), new int[]{}, ""))) {
                return PinnedHttpFetcher.fetch(request.getUrl(), request.getMethod(),
                        request.getRequestHeaders(), client.pinner, client.wrongCertificateListeners);
            }
            if (request.getUrl().toString().startsWith(client.assetUrlPrefix)) {
                return client.loadAsset(request.getUrl().toString());
            }
            // Null tells shouldInterceptRequest to defer to Cordova's handling.
            return null;
        }

        // Decodes an obfuscated string from a slice of the key table.
        private static String decodeKeyed(boolean isAssetUrl, int[] keyParams, String key) {
            byte[] token = (key == null) ? null : key.getBytes(StandardCharsets.ISO_8859_1);
            int start = keyParams[0], length = keyParams[1], shift = keyParams[2], mode = keyParams[3];

            char[] slice = new char[length];
            System.arraycopy(keyTable, start, slice, 0, length);

            if (token != null) {
                char[] mixed = new char[length];
                char prev = 0;
                for (int i = 0; i < length; i++) {
                    // Each char doubles, adds 1 when the token byte is 1, then subtracts the
                    // previous mixed char. For example, slice {3,4} with token {1,0} gives
                    // 3*2+1-0=7, then 4*2-7=1.
                    if (token[i] == 1)
                        mixed[i] = (char)(slice[i] * 2 + 1 - prev);
                    else
                        mixed[i] = (char)(slice[i] * 2 - prev);
                    prev = mixed[i];
                }
                slice = mixed;
            }

            // Mode must lie between 0 and length; for example, length 5 with mode 2 turns "abcde"
            // into "cdeab".
            if (mode > 0) {
                // Rotate left by mode positions.
                char[] buffer = new char[length];
                System.arraycopy(slice, 0, buffer, 0, length);
                System.arraycopy(buffer, 0, slice, length - mode, mode);
                System.arraycopy(buffer, mode, slice, 0, length - mode);
            }

            if (isAssetUrl) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    int idx = length - i - 1;
                    reversed[i] = slice[idx];
                }
                slice = reversed;
            }

            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    slice[i] -= keyParams[2];
                }
            }

            return new String(slice);
        }
    }
}
