/*
 * Implements RestApi over a Retrofit service built on OkHttp, Gson and RxJava 2. baseUrl, or a
 * parcel that holds a URL, must come before any request, since only they build the service. Every
 * request follows the same chain: the Retrofit Single runs, transport IOExceptions are wrapped as
 * NetworkConnectionException, ApiErrorHandler turns failed statuses into exceptions, retries are
 * filtered by retryableErrors, and the body is mapped to an entity. The static
 * connectionSubscriber is fed by ApiErrorHandler on success and by getRtcSync on transport
 * failure, and it drives the observable from succesfullyConnectedKeycore. The configuration and
 * signing credentials go into a Parcel, and the service is rebuilt when the Parcel is read.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncConverter;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails;
import com.solraria.kaas.logging.Plop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

final public class KaasRestClient implements RestApi {

    /**
     * Rebuilds a client from a Parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<KaasRestClient> CREATOR = new Parcelable.Creator() {
        @Override
        public final KaasRestClient createFromParcel(Parcel parcel) {
            return new KaasRestClient(parcel);
        }

        @Override
        public final KaasRestClient[] newArray(int i) {
            return new KaasRestClient[i];
        }
    };

    /**
     * It is static, so every client instance and ApiErrorHandler share it. It holds the emitter of
     * the latest subscriber to succesfullyConnectedKeycore, or null when there is none.
     */
    static ObservableEmitter connectionSubscriber;
    private final VirtualKeyMapper virtualKeyMapper;
    private final EcuMessageMapper ecuMessageMapper;
    private final RtcSyncConverter rtcSyncMapper;
    /**
     * Applied as OkHttp's call timeout, which bounds the whole call rather than a single connect
     * or read.
     */
    private final long timeoutMillis;
    /**
     * Passed to retry, so a request runs at most maxRetries + 1 times; with 2, a failing call is
     * tried three times.
     */
    private final int maxRetries;
    /**
     * Sample throwables whose exact classes may be retried; see shouldRetry.
     */
    private final List<Throwable> retryableErrors;
    private final HttpLogLevel logLevel;
    private final CertificatePinner certificatePinner;
    /**
     * Each log line goes through validateUrlEncoding and is then logged with Plop.d. Its level is
     * set each time createService runs.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    validateUrlEncoding(message);
                    Plop.d("%s", message);
                }
            });
    /**
     * The same instance is added to every OkHttpClient built here, so credentials from
     * setAuthentication reach the current service without rebuilding it.
     */
    private RequestSigningInterceptor signingInterceptor;
    private String baseUrl;
    private KaasRetrofitService api;
    /**
     * Built on the first call to succesfullyConnectedKeycore and returned to every later caller.
     */
    private Observable<Boolean> keycoreConnected = null;

    /**
     * Starts with a signing interceptor that holds no credentials, so requests go unsigned until
     * setAuthentication is called.
     */
    public KaasRestClient(VirtualKeyMapper virtualKeyMapper,
                          EcuMessageMapper ecuMessageMapper,
                          RtcSyncConverter rtcSyncMapper,
                          long timeoutMillis,
                          int maxRetries,
                          List<Throwable> retryableErrors,
                          HttpLogLevel logLevel,
                          CertificatePinner certificatePinner) {
        this.virtualKeyMapper = virtualKeyMapper;
        this.ecuMessageMapper = ecuMessageMapper;
        this.rtcSyncMapper = rtcSyncMapper;
        this.timeoutMillis = timeoutMillis;
        this.maxRetries = maxRetries;
        this.retryableErrors = retryableErrors;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
        signingInterceptor = new RequestSigningInterceptor();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other misreads the parcel.
     */
    protected KaasRestClient(Parcel in) {
        virtualKeyMapper = in.readParcelable(VirtualKeyMapper.class.getClassLoader());
        ecuMessageMapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
        rtcSyncMapper = in.readParcelable(RtcSyncConverter.class.getClassLoader());
        timeoutMillis = in.readLong();
        maxRetries = in.readInt();
        int tmpLogLevel = in.readInt();
        // The level travels as its enum ordinal, with -1 for null, so reordering HttpLogLevel
        // changes what stored parcels mean.
        logLevel = tmpLogLevel == -1 ? null : HttpLogLevel.values()[tmpLogLevel];
        certificatePinner = in.readParcelable(CertificatePinner.class.getClassLoader());
        retryableErrors = new ArrayList<Throwable>();
        in.readList(retryableErrors, Throwable.class.getClassLoader());
        baseUrl = in.readString();
        signingInterceptor = in.readParcelable(RequestSigningInterceptor.class.getClassLoader());
        // Without a stored URL the service stays null until baseUrl is called.
        api = baseUrl == null ? null : createService(baseUrl);
    }

    private VirtualKeyEntity toCreatedVirtualKey(CreateVirtualKeyJsonResponse response) {
        return VirtualKeyMapper.toEntity(response.getVirtualKey());
    }

    private VirtualKeyEntity toUpdatedVirtualKey(UpdateVirtualKeyJsonResponse response) {
        return VirtualKeyMapper.toEntity(response.getVirtualKey());
    }

    private KaasRetrofitService createService(String baseUrl) {
        loggingInterceptor.setLevel(toOkHttpLogLevel(logLevel));
        // Logging is added before signing, and OkHttp runs application interceptors in the order
        // they were added. Logged requests therefore do not yet carry the x-kaas headers.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(signingInterceptor)
                .certificatePinner(toOkHttpCertificatePinner(certificatePinner))
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        // DateTime fields go through DateTimeTypeAdapter as epoch seconds, in both request and
        // response bodies.
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter()).create();
        Retrofit.Builder serviceBuilder = new Retrofit.Builder();
        serviceBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        serviceBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        serviceBuilder.baseUrl(baseUrl);
        serviceBuilder.client(client);
        return serviceBuilder.build().create(KaasRetrofitService.class);
    }

    private List<EcuMessageEntity> toEcuMessages(GetEcuMessagesJsonResponse response) {
        return EcuMessageMapper.toEntities(response.getEcuMessages());
    }

    private List<VirtualKeyEntity> toVirtualKeys(GetVirtualKeysJsonResponse response) {
        Collection<VirtualKeyDetails> virtualKeyDetails = response.getVirtualKeys();
        List<VirtualKeyEntity> keyEntities = new ArrayList<>();
        // Entries the mapper turns into null are dropped, so three details with one unmappable
        // entry give two entities. An empty collection gives an empty list.
        for (VirtualKeyDetails details : virtualKeyDetails) {
            VirtualKeyEntity entity = VirtualKeyMapper.toEntity(details);
            if (entity != null) {
                keyEntities.add(entity);
            }
        }
        return keyEntities;
    }

    private static okhttp3.CertificatePinner toOkHttpCertificatePinner(CertificatePinner certificatePinner) {
        // A null pinner, or a null or empty pin map, falls back to OkHttp's DEFAULT pinner, which
        // pins nothing.
        if (certificatePinner == null
                || certificatePinner.getPins() == null
                || certificatePinner.getPins().isEmpty()) {
            return okhttp3.CertificatePinner.DEFAULT;
        }
        okhttp3.CertificatePinner.Builder builder = new okhttp3.CertificatePinner.Builder();
        for (Map.Entry<String, List<String>> entry : certificatePinner.getPins().entrySet()) {
            List<String> pinList = entry.getValue();
            // Each host is added with all of its pins at once, and OkHttp accepts a certificate
            // that matches any one of them.
            builder.add(entry.getKey(), pinList.toArray(new String[pinList.size()]));
        }
        return builder.build();
    }

    private static HttpLoggingInterceptor.Level toOkHttpLogLevel(HttpLogLevel level) {
        // A null level and any unmatched value both turn logging off.
        if (level == null) {
            return HttpLoggingInterceptor.Level.NONE;
        }
        switch (level) {
            case BASIC:
                return HttpLoggingInterceptor.Level.BASIC;
            case HEADERS:
                return HttpLoggingInterceptor.Level.HEADERS;
            case BODY:
                return HttpLoggingInterceptor.Level.BODY;
            default:
                return HttpLoggingInterceptor.Level.NONE;
        }
    }

    private static void setConnectionSubscriber(ObservableEmitter subscriber) {
        connectionSubscriber = subscriber;
    }

    /**
     * The throwable is not inspected; any failure is reported as false.
     */
    private static void notifyDisconnected(Throwable i) {
        if (connectionSubscriber != null) {
            connectionSubscriber.onNext(false);
        }
    }

    /**
     * For example, a list holding one NetworkConnectionException retries wrapped IOExceptions but
     * not ApiException or HttpException.
     */
    private static boolean shouldRetry(List whitelist, Throwable throwable) {
        if (whitelist != null && !whitelist.isEmpty()) {
            for (Object allowed : whitelist) {
                // only errors of exactly a listed class are retried
                if (allowed.getClass() == throwable.getClass()) {
                    return true;
                }
            }
            return false;
        } else {
            // no list: every error is retried
            return true;
        }
    }

    private static Long toServerTimeMillis(ServerTimeJsonResponse response) {
        // The timestamp string is parsed by Joda's ISO parser and returned as epoch milliseconds.
        // A malformed string throws inside the map step and fails the Single.
        return DateTime.parse(response.getTimestamp()).getMillis();
    }

    private List<EcuMessageEntity> toEcuMessageList(GetEcuMessagesJsonResponse response) {
        // Same conversion as toEcuMessages, used by the list-based overload.
        return EcuMessageMapper.toEntities(response.getEcuMessages());
    }

    /**
     * URL-decodes a log message and discards the result.
     *
     * @param message the string to validate
     */
    private static void validateUrlEncoding(String message) {
        try {
            URLDecoder.decode(message, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
    }

    /**
     * An IOException is replaced by a NetworkConnectionException that wraps it. Other
     * errors pass on unchanged.
     */
    private static <T> SingleSource<T> wrapError(Throwable throwable) {
        if (throwable instanceof IOException) {
            return Single.error(new NetworkConnectionException(throwable));
        }
        return Single.error(throwable);
    }

    @Override
    public final void baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Requests made after this use the new service. Singles already returned keep the service
        // they were built from, since each request method reads api when it is called.
        this.api = createService(this.baseUrl);
    }

    @Override
    public final Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        // wrapError sits before ApiErrorHandler, so it sees only transport errors. retry sits
        // after ApiErrorHandler, so exceptions made from error statuses are also retried when
        // allowed, and each retry resubscribes and repeats the HTTP call. Response::body only runs
        // on successful responses.
        return api.createVirtualKey(request)
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body)
                .map(response -> toCreatedVirtualKey(response));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final Single<List<EcuMessageEntity>> getEcuMessages(String encodedIdsSignature) {
        // The signature string fills the URL path segment, where Retrofit percent-encodes it.
        return api.getEcuMessages(encodedIdsSignature)
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body)
                .map(response -> toEcuMessages(response));
    }

    @Override
    public final Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds) {
        return api.getEcuMessages(sharedDeviceIds)
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body)
                .map(response -> toEcuMessageList(response));
    }

    @Override
    public final Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey() {
        return api.getMiddlewarePublicKey()
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body);
    }

    @Override
    public final Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request) {
        // doOnError comes before wrapError and ApiErrorHandler, so false is emitted only for
        // transport failures, not for error statuses. Each retried attempt that fails this way
        // emits false again, while a successful response emits true through ApiErrorHandler.
        return api.getRtcSync(request.getSharedDeviceId(), request.getRtcRequestId(), request.getFunctionCode())
                .doOnError((io.reactivex.functions.Consumer<Throwable>) throwable -> notifyDisconnected(throwable))
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body)
                .map(response -> rtcSyncMapper.toRtcSync(response));
    }

    @Override
    public final Single<Long> getServerTime() {
        return api.getServerTime()
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body)
                .map(response -> toServerTimeMillis(response));
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getVirtualKeys() {
        return api.getVirtualKeys()
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body)
                .map(response -> toVirtualKeys(response));
    }

    @Override
    public final Single<com.solraria.kaas.core.repository.net.response
            .OpenSessionJsonResponse> openSession(com.solraria.kaas.core.repository
                                                          .net.request.OpenSessionJsonRequest request) {
        return api.openSession(request)
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body);
    }

    @Override
    public final Single<com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse>
                revokeVirtualKey(com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest request) {
        return api.revokeVirtualKey(request.getId())
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body);
    }

    @Override
    public final Single<Boolean> sendEcuCommands(EcuCommandJsonRequest request) {
        // EcuCommandFlushChecker runs first, so a 422 becomes EcuCommandNeedToFlushException
        // instead of ApiException. Any response that reaches isSuccessful has passed
        // ApiErrorHandler, so the Single either emits true or fails.
        return api.sendEcuCommands(request)
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new EcuCommandFlushChecker())
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::isSuccessful);
    }

    @Override
    public final void setAuthentication(String apiKey, String secret) {
        signingInterceptor.setCredentials(apiKey, secret);
    }

    @Override
    public final Observable<Boolean> succesfullyConnectedKeycore() {
        // Each subscription puts its emitter in connectionSubscriber and replaces any earlier one,
        // so only the latest subscriber receives events. On dispose, the field is cleared only if
        // it still holds this emitter, so disposing an older subscription leaves a newer one
        // attached.
        if (keycoreConnected == null) {
            keycoreConnected = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                setConnectionSubscriber(emitter);
                emitter.setCancellable(() -> {
                    if (connectionSubscriber == emitter) {
                        connectionSubscriber = null;
                    }
                });
            });
        }
        return keycoreConnected;
    }

    @Override
    public final Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request) {
        // Same chain as sendEcuCommands without the 422 check, so it emits true or fails.
        return api.updateClientDevice(request)
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::isSuccessful);
    }

    @Override
    public final Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        // The id from the request fills the path segment, and the whole request is also sent as
        // the body.
        return api.updateVirtualKey(request.getId(), request)
                .onErrorResumeNext(throwable -> wrapError(throwable))
                .map(new ApiErrorHandler<>())
                .retry(maxRetries, throwable -> shouldRetry(retryableErrors, throwable))
                .map(Response::body)
                .map(response -> toUpdatedVirtualKey(response));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. The Retrofit service, the logging
        // interceptor and the cached observable are not written; after reading, the first two are
        // rebuilt and the observable is recreated on demand.
        dest.writeParcelable(virtualKeyMapper, flags);
        dest.writeParcelable(ecuMessageMapper, flags);
        dest.writeParcelable(rtcSyncMapper, flags);
        dest.writeLong(timeoutMillis);
        dest.writeInt(maxRetries);
        dest.writeInt(this.logLevel == null ? -1 : this.logLevel.ordinal());
        dest.writeParcelable(certificatePinner, flags);
        dest.writeList(retryableErrors);
        dest.writeString(baseUrl);
        dest.writeParcelable(signingInterceptor, flags);
    }

    // (de)serializes DateTime as epoch seconds
    final class DateTimeTypeAdapter implements JsonDeserializer, com.google.gson.JsonSerializer {
        /**
         * Being an inner, non-static class, each adapter belongs to the client whose createService
         * made it.
         */
        private DateTimeTypeAdapter() {
        }

        @Override
        public final JsonElement serialize(Object src, Type type, com.google.gson.JsonSerializationContext context) {
            // Milliseconds are divided by 1000 with integer division, so 1500 ms serializes as 1
            // and reads back as 1000 ms; sub-second precision is lost.
            return new com.google.gson.JsonPrimitive(((DateTime) src).getMillis() / 1000L);
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return new DateTime(json.getAsLong() * 1000L);
        }
    }
}
