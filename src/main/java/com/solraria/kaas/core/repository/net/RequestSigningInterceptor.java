/*
 * Signs outgoing OkHttp requests with an HMAC-SHA512 over the API key, method, host, shortened
 * path and body, then adds the key, the signature and the signature type as headers. Credentials
 * come from setCredentials or a Parcel, and they are used only when both are non-empty; otherwise
 * requests pass through unchanged. Being Parcelable lets the client carry the interceptor,
 * credentials included, across a Parcel.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okio.Buffer;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestSigningInterceptor implements Parcelable, Interceptor {

    public static final Parcelable.Creator<RequestSigningInterceptor> CREATOR
            = new Parcelable.Creator() {
        @Override
        public final RequestSigningInterceptor createFromParcel(Parcel parcel) {
            return new RequestSigningInterceptor(parcel);
        }

        @Override
        public final RequestSigningInterceptor[] newArray(int i) {
            return new RequestSigningInterceptor[i];
        }
    };

    private String apiKey;
    private String secret;

    public RequestSigningInterceptor() {
    }

    protected RequestSigningInterceptor(Parcel in) {
        apiKey = in.readString();
        secret = in.readString();
    }

    /**
     * For a POST to host h at /mobilevkapi/1/virtualkeys with body b and key k, the signed text is
     * k+POST+h+/1/virtualkeys+b. Likewise /1/syncgateway/ecumessages/mobile becomes
     * /ecumessages/mobile. Encoding or algorithm failures return null instead of throwing.
     */
    private static String signRequest(String apiKey, String secret, String requestMethod, String hostName, String encodedPath, String body) {
        try {
            byte[] secretBytes = secret.getBytes("UTF-8");
            Mac signingKey = Mac.getInstance("HmacSHA512");
            signingKey.init(new SecretKeySpec(secretBytes, "HmacSHA512"));
            // the signed path leaves out the API prefixes
            String basicPath = encodedPath.contains("/mobilevkapi")
                    ? encodedPath.replace("/mobilevkapi", "") : encodedPath;
            String endpoint = basicPath.contains("/1/syncgateway")
                    ? basicPath.replace("/1/syncgateway", "") : basicPath;
            String strToSign = String.format("%s+%s+%s+%s+%s", apiKey, requestMethod, hostName, endpoint, body);
            // NO_WRAP keeps the Base64 output on one line, as a header value needs.
            String signature = Base64.encodeToString(signingKey.doFinal((strToSign).getBytes("UTF-8")), Base64.NO_WRAP);
            return signature;
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public final void setCredentials(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // An empty key or secret counts as missing, just like null.
        if (this.apiKey != null && this.secret != null && !this.apiKey.isEmpty() && !this.secret.isEmpty()) {
            builder.addHeader("x-kaas-apikey", this.apiKey);
            String cleanedBody;
            // The body is copied into a buffer and read as UTF-8 text without changing the
            // request. A request without a body signs an empty string, so the signed text ends
            // with a plus sign.
            if (request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                cleanedBody = buffer.snapshot().utf8();
                buffer.close();
            } else {
                cleanedBody = "";
            }
            String signature = signRequest(
                    this.apiKey,
                    this.secret,
                    request.method(),
                    request.url().host(),
                    request.url().encodedPath(),
                    cleanedBody
            );
            builder.addHeader("x-kaas-signature", signature.replace("\n", ""));
            builder.addHeader("x-kaas-signature-type", "HMAC_SHA512");
        }
        // The request is rebuilt from the builder either way, so unsigned requests proceed with
        // the same URL, headers and body.
        return chain.proceed(builder.build());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiKey);
        dest.writeString(secret);
    }
}
