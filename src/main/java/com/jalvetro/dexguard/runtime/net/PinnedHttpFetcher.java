package com.jalvetro.dexguard.runtime.net;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * Loads a web view request over a pinned connection. A request that fails, or meets an unpinned
 * certificate, gets an empty response, so the web view never loads it unpinned; the listeners
 * hear of a wrong certificate.
 */
final class PinnedHttpFetcher {

    static WebResourceResponse fetch(Uri uri, String method, Map<String, String> headers, SSLPinner pinner,
                                     List<WrongSSLCertificateListener> listeners) {
        try {
            HttpsURLConnection connection = pinner.open(new URL(uri.toString()));
            if (method != null) {
                connection.setRequestMethod(method);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String type = connection.getContentType();
            String mimeType = type == null ? null : type.split(";")[0].trim();
            String charset = type == null || !type.contains("charset=") ? null : type.substring(type.indexOf("charset=") + 8).trim();
            return new WebResourceResponse(mimeType, charset, body);
        } catch (SSLHandshakeException e) {
            for (WrongSSLCertificateListener listener : listeners) {
                listener.onWrongCertificate(uri.toString());
            }
        } catch (IOException e) {
            // Falls through to the empty response.
        }
        return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
    }
}
