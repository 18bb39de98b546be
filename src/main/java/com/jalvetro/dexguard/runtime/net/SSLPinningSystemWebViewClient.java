/*
 * Routes Cordova WebView resource loads through a certificate-pinning fetch. The constructors wrap
 * the given fingerprints in a PublicKeyTrustManager and then an SSLPinner. Both
 * shouldInterceptRequest overloads test the URL or its scheme against a decoded string. On a match
 * they hand the request, the pinner and the registered listeners to PinnedHttpFetcher; otherwise
 * they defer to the Cordova superclass. The request-object overload goes through the nested
 * RequestInterceptor, which reads the instance's pinner and listeners through the static
 * accessors, while static counters shared by every method advance on each call and are kept below
 * 128.
 */
package com.jalvetro.dexguard.runtime.net;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.jalvetro.dexguard.runtime.KeyScheduler;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class SSLPinningSystemWebViewClient extends SystemWebViewClient {
    private static byte[] byteTable = {};
    private static int offset = 52;
    private static int callCount = 1;
    private static int lastState;
    private static short[] shortTable;
    private static int xorKey = -602532330;
    private static int baseIndex = -969159093;
    /**
     * Being a List, this keeps a listener added twice as two entries, and a single remove drops
     * only the first of them; the whole list is handed to every pinned fetch.
     */
    private final List<WrongSSLCertificateListener> listeners = new LinkedList();
    /**
     * Set once by the constructor; both fetch paths read it, directly or through pinnerOf.
     */
    private SSLPinner pinner;

    public SSLPinningSystemWebViewClient(SystemWebViewEngine parentEngine, int[] pinnedFingerprints) {
        // Integer fingerprints and string fingerprints each become a PublicKeyTrustManager and
        // funnel into the trust-manager constructor below.
        this(parentEngine, new PublicKeyTrustManager(pinnedFingerprints));
    }

    public SSLPinningSystemWebViewClient(SystemWebViewEngine parentEngine, String[] pinnedFingerprints) {
        this(parentEngine, new PublicKeyTrustManager(pinnedFingerprints));
    }

    public SSLPinningSystemWebViewClient(SystemWebViewEngine parentEngine, PublicKeyTrustManager trustManager) {
        super(parentEngine);
        // Every constructor ends here, so the pinner is never left unset after construction.
        this.pinner = new SSLPinner(trustManager);
    }

    /**
     * Static accessor that lets the nested RequestInterceptor reach an instance's listener list.
     */
    static List<WrongSSLCertificateListener> listenersOf(SSLPinningSystemWebViewClient client) {
        int count = callCount;
        // Expression equals count + 0x11, since 2(a|b) - (a^b) = a + b; with count 1: (1|17)<<1 =
        // 34, 1^17 = 16, 34 - 16 = 18.
        int i = ((count | 0x11) << 1) - (count ^ 0x11);
        lastState = i % 128;
        int i1 = i % 2;
        List<WrongSSLCertificateListener> list = client.listeners;
        int i2 = lastState + 51;
        callCount = i2 % 128;
        if (i2 % 2 != 0) {
            return list;
        }
        int length = ((Object[]) null).length;
        return list;
    }

    /**
     * Static accessor that lets RequestInterceptor reach an instance's pinner.
     */
    static SSLPinner pinnerOf(SSLPinningSystemWebViewClient client) {
        int state = lastState;
        // (a & b) + (a | b) also equals a + b, so this is state + 0x63.
        int i = (state & 0x63) + (state | 0x63);
        callCount = i % 128;
        int i1 = i % 2;
        SSLPinner clientPinner = client.pinner;
        int i2 = callCount + 103;
        lastState = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 10 / 0;
        }
        return clientPinner;
    }

    public void addWrongCertificateListener(WrongSSLCertificateListener listener) {
        int count = callCount;
        int i = ((count | 0x5d) << 1) - (count ^ 0x5d);
        lastState = i % 128;
        int i1 = i % 2;
        // No duplicate check, so registering the same listener twice makes it appear twice in the
        // list given to fetches.
        this.listeners.add(listener);
        int state = lastState;
        int i2 = ((state | 0x71) << 1) - (state ^ 0x71);
        callCount = i2 % 128;
        int i3 = i2 % 2;
    }

    public void removeWrongCertificateListener(WrongSSLCertificateListener listener) {
        int i = ((callCount + 94) - 1);
        lastState = i % 128;
        boolean z = (i % 2 != 0 ? '9' : 'U') != 'U';
        // List.remove leaves the list unchanged when the listener was never added.
        this.listeners.remove(listener);
        if (z) {
            int i2 = 81 / 0;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        int count = callCount;
        int i = ((count | 0x39) << 1) - (count ^ 0x39);
        lastState = i % 128;
        int i1 = i % 2;
        int resolveOpacity = Drawable.resolveOpacity(0, 0);
        int group = -ExpandableListView.getPackedPositionGroup(0L);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // Only URLs beginning with the decoded prefix are fetched with pinning here; the five
        // arguments are computed from platform calls at each invocation.
        if (url.startsWith(decodeString(((resolveOpacity | 0x23e9ea52) << 1) - (0x23e9ea52 ^ resolveOpacity),
                ((group | 0xffffffd1) << 1) - (group ^ 0xffffffd1),
                (byte) (-81 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                (short) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 25),
                969159093 - TextUtils.indexOf("", "", 0)))) {
            int i4 = lastState + 14 - 1;
            callCount = i4 % 128;
            int i5 = i4 % 2;
            // This overload sees only the URL string, so the method and headers are passed as
            // null.
            WebResourceResponse response = PinnedHttpFetcher.fetch(Uri.parse(url), null, null, this.pinner, this.listeners);
            int i6 = lastState + 97;
            callCount = i6 % 128;
            if (i6 % 2 != 0) {
                return response;
            }
            int length = ((Object[]) null).length;
            return response;
        }
        // Any other URL gets Cordova's default handling.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        int count = callCount;
        int i = ((count | 0x2d) << 1) - (count ^ 0x2d);
        lastState = i % 128;
        int i2 = i % 2;
        // The counter's parity picks which API-level threshold is compared; WebResourceRequest
        // itself exists from API 21.
        if (i2 == 0 ? Build.VERSION.SDK_INT >= 21 : Build.VERSION.SDK_INT >= 84) {
            // A null result means the interceptor declined this request, for example because the
            // scheme did not match.
            WebResourceResponse response = RequestInterceptor.interceptRequest(this, request);
            if (response != null) {
                int i4 = lastState + 90 - 1;
                callCount = i4 % 128;
                if (i4 % 2 != 0) {
                    return response;
                }
                int i5 = 38 / 0;
                return response;
            }
            int state = lastState;
            int i4 = (state ^ 0x7d) + ((state & 0x7d) << 1);
            callCount = i4 % 128;
            boolean fail = i4 % 2 == 0;
            // Declined requests fall through to Cordova's handling of the request object.
            WebResourceResponse superResponse = super.shouldInterceptRequest(view, request);
            if (fail) {
                int i6 = 13 / 0;
            }
            return superResponse;
        }
        int i4 = callCount + 33;
        lastState = i4 % 128;
        if (i4 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        // Returning null lets the WebView load the resource itself without interception.
        return null;
    }

    // Decodes an obfuscated string from the static lookup tables.
    private static String decodeString(int id, int len, byte j, short k, int v) {
        StringBuilder sb = new StringBuilder();
        // A sum of -1 marks that the length is read from a table instead of the len argument.
        int count = len + offset;
        boolean z = count == -1;
        if (z) {
            if (byteTable == null) {
                count = (short) (shortTable[baseIndex + v] + offset);
                int i6 = lastState + 73;
                callCount = i6 % 128;
                int i7 = i6 % 2;
            } else {
                int i6 = lastState + 103;
                callCount = i6 % 128;
                int i7 = i6 % 2;
                count = (byte) (byteTable[baseIndex + v] + offset);
            }
        }
        if (count > 0) {
            // Starting table index for the per-character deltas; it includes one extra step when
            // the length came from the table.
            int i4 = v + count - 2 + baseIndex + (z ? 1 : 0);
            // The first character comes straight from id and xorKey, and each later one is built
            // from it.
            char base = (char) (id + xorKey);
            sb.append(base);
            int i5 = 1;
            while (i5 < count) {
                int next;
                int delta;
                if (byteTable != null) {
                    int i6 = lastState + 1;
                    callCount = i6 % 128;
                    if (i6 % 2 != 0) {
                        next = i4 - 1;
                        delta = (byte) (byteTable[i4] + k) ^ j;
                    } else {
                        next = i4 + 55;
                        delta = (byte) (byteTable[i4] >>> k) & j;
                    }
                } else {
                    next = i4 - 1;
                    delta = (short) (shortTable[i4] + k) ^ j;
                }
                // Characters accumulate: each new one is the previous character plus a delta taken
                // from the table at the current index.
                base += delta;
                i4 = next;
                sb.append(base);
                i5++;
                int i7 = lastState + 43;
                callCount = i7 % 128;
                int i8 = i7 % 2;
            }
        }
        return sb.toString();
    }

    @SuppressLint("NewApi")
    static final class RequestInterceptor {
        /**
         * These four keys are XORed into every output character of decode.
         */
        private static long longKey;
        private static int state = 1;
        private static int intKey;
        private static int counter;
        private static char charKey = '\u2422';

        // Decodes an obfuscated string with a rolling key.
        private static String decode(String str, String str2, int i, char c, String str3) {
            char[] data = null;
            if (str3 != null) {
                int i2 = counter + 83;
                state = i2 % 128;
                int i3 = i2 % 2;
                data = str3.toCharArray();
                if (i3 == 0) {
                    int i4 = 62 / 0;
                }
            }
            char[] key = null;
            if (str2 != null) {
                int i2 = state + 39;
                counter = i2 % 128;
                int i3 = i2 % 2;
                key = str2.toCharArray();
                if (i3 != 0) {
                    int probe = ((Object[]) null).length;
                }
            }
            char[] iv = str != null ? str.toCharArray() : null;
            // KeyScheduler.step mutates these working copies at every index, so each output
            // character depends on all earlier positions.
            char[] cArr = (char[]) key.clone();
            char[] cArr2 = (char[]) iv.clone();
            // The c argument perturbs the first key character and i perturbs the third iv
            // character before any step runs.
            cArr[0] = (char) (c ^ cArr[0]);
            cArr2[2] += (char) i;
            int length = data.length;
            char[] cArr3 = new char[length];
            int i2 = counter + 55;
            state = i2 % 128;
            int i3 = i2 % 2;
            for (int index = 0; index < length; index++) {
                KeyScheduler.step(cArr, cArr2, index);
                // Each output character is the data character XORed with the key slot (index+3) %
                // 4 and the three static keys.
                cArr3[index] = (char) (int) (data[index] ^ cArr[(index + 3) % 4] ^ longKey ^ intKey ^ charKey);
            }
            return new String(cArr3);
        }

        static WebResourceResponse interceptRequest(SSLPinningSystemWebViewClient instance, WebResourceRequest request) {
            int i = counter + 48;
            int i2 = i - 1;
            state = i2 % 128;
            int i3 = i2 % 2;
            String scheme = request.getUrl().getScheme();
            int size = View.MeasureSpec.getSize(0);
            // Only requests whose URL scheme equals the decoded string are fetched with pinning.
            if (scheme.equals(decode("", "",
                    (size ^ 0x14d9d341) + ((0x14d9d341 & size) << 1),
                    (char) (60665 - ~-(-(android.os.Process.myTid() >> 22)) - 1), ""))) {
                int i4 = state + 42 - 1;
                counter = i4 % 128;
                boolean z = i4 % 2 == 0;
                Uri url = request.getUrl();
                if (z) {
                    // Unlike the string overload, this fetch carries the request's own method and
                    // headers.
                    return PinnedHttpFetcher.fetch(url, request.getMethod(), request.getRequestHeaders(),
                            SSLPinningSystemWebViewClient.pinnerOf(instance),
                            SSLPinningSystemWebViewClient.listenersOf(instance));
                }
                WebResourceResponse response = PinnedHttpFetcher.fetch(url, request.getMethod(), request.getRequestHeaders(),
                        SSLPinningSystemWebViewClient.pinnerOf(instance),
                        SSLPinningSystemWebViewClient.listenersOf(instance));
                int i6 = 68 / 0;
                return response;
            }
            int current = counter;
            int i4 = (current & 0x2f) + (current | 0x2f);
            state = i4 % 128;
            int i5 = i4 % 2;
            // Null tells shouldInterceptRequest to fall back to the superclass.
            return null;
        }
    }

}
