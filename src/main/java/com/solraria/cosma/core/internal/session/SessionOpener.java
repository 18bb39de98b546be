/*
 * Opens a session from a token made of "1$" followed by Base64 JSON. The token is split and
 * decoded into a SessionResponse. The backend public key's signature is then checked through
 * SecurityController, using a key from ContextSecurityHelper. On success, the API credentials,
 * base URL and backend key are stored and applied to RestApi before the session-open flag is set.
 * Once that flag is set, later calls return SUCCESSFUL without reading their token. Decoding
 * failures give UNKNOWN_ERROR and a failed check gives INVALID_SIGNATURE, both as emitted values
 * rather than errors.
 */
package com.solraria.cosma.core.internal.session;

import android.content.Context;
import android.util.Base64;

import androidx.core.util.Pair;

import com.solraria.cosma.core.PacketHeader;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;
import com.solraria.cosma.core.external.OpenSessionResult;
import com.solraria.cosma.core.internal.util.ByteUtils;
import com.solraria.cosma.core.internal.util.ContextSecurityHelper;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;

import com.google.gson.Gson;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Use case used to open te session, with related data
 */
public class SessionOpener extends ParameterizedUseCase {
    private final SecurityController securityController;
    private final SharedPreferencesStore settings;
    private final RestApi restApi;
    private final Context context;

    /**
     * Wrapper passed as the untyped parameter of createObservable; a parameter of any other type
     * fails the cast there with ClassCastException.
     */
    public static final class EncodedSessionToken {
        private final String encodedToken;

        private EncodedSessionToken(String encodedToken) {
            this.encodedToken = encodedToken;
        }

        public static EncodedSessionToken of(String encodedToken){
            return new EncodedSessionToken(encodedToken);
        }
    }

    public SessionOpener(TaskExecutor taskExecutor, Clearable clearable, SecurityController securityController,
                         RestApi restApi, SharedPreferencesStore sharedPreferencesStore, Context context) {
        super(taskExecutor, clearable);
        this.securityController = securityController;
        this.settings = sharedPreferencesStore;
        this.restApi = restApi;
        this.context = context;
    }

    @Override
    protected final Single<OpenSessionResult> createObservable(Object param) {
        // The cast happens before the flag check, so a parameter of the wrong type throws even
        // when a session is already open.
        EncodedSessionToken tokenToDecode = (EncodedSessionToken)param;

        if (this.settings.getFlag(SharedPreferencesStore.PreferenceKey.SESSION_OPEN)) {
            return Single.just(OpenSessionResult.SUCCESSFUL);
        }

        // Decoding runs inside Single.create, so it happens on subscription, and its outcome,
        // success or not, arrives as a pair through onSuccess.
        return Single
                .create((SingleOnSubscribe<Pair<OpenSessionResult, SessionResponse>>) singleObserver -> SessionOpener.decodeToken(tokenToDecode, singleObserver))
                .flatMap((Function<Pair<OpenSessionResult, SessionResponse>, SingleSource<OpenSessionResult>>) this::onTokenDecoded);
    }

    /**
     * Only a successful pair carries a SessionResponse; a failure result is passed through
     * unchanged, without touching keys or settings.
     */
    private SingleSource<OpenSessionResult> onTokenDecoded(final Pair<OpenSessionResult, SessionResponse> resultAndToken) {
        OpenSessionResult result = resultAndToken.first;
        if(result.isSuccessful()) {
            final SessionResponse sessionResponse = resultAndToken.second;
            // Fetches the context key and verifies the signature, then switches to the use case's
            // executor so that applySessionConfig writes settings and configures RestApi on it.
            return ContextSecurityHelper
                    .getContextKey(this.context)
                    .flatMap((Function<String, SingleSource<Boolean>>) key -> verifySignature(sessionResponse, key))
                    .observeOn(io.reactivex.schedulers.Schedulers.from(this.executor))
                    .map(verifyResult -> applySessionConfig(sessionResponse, verifyResult));
        } else {
            return Single.just(result);
        }
    }

    /**
     * All three strings must be standard Base64; a malformed one makes Base64.decode throw
     * IllegalArgumentException inside flatMap, which surfaces as an error from the Single rather
     * than as an OpenSessionResult.
     */
    private SingleSource<Boolean> verifySignature(final SessionResponse sessionResponse, final String contextKey) {
        byte[] contextKeyBytes = Base64.decode(contextKey, Base64.DEFAULT);
        byte[] middlewareKeyBytes = Base64.decode(sessionResponse.backendPublicKey, Base64.DEFAULT);
        byte[] middlewareKeySigBytes = Base64.decode(sessionResponse.backendPublicKeySignature, Base64.DEFAULT);

        return this.securityController.verifyData(contextKeyBytes, middlewareKeyBytes, middlewareKeySigBytes);
    }

    private OpenSessionResult applySessionConfig(final SessionResponse sessionResponse, final Boolean verifyResult) {

        if (verifyResult) {
            // The clear-text block is optional; without it, the stored credentials and base URL
            // stay as they were, and only the backend key and the flag are written.
            if(PacketHeader.isNotNull(sessionResponse.clearTextMessage)) {
                String url = String.format("%s%s", "https://", sessionResponse.clearTextMessage.url);
                String apiKey = sessionResponse.clearTextMessage.apiKey;
                String secretKey = sessionResponse.clearTextMessage.secretKey;

                this.settings.setStringValue(SharedPreferencesStore.PreferenceKey.API_KEY, apiKey);
                this.settings.setStringValue(SharedPreferencesStore.PreferenceKey.SECRET_KEY, secretKey);
                this.restApi.setAuthentication(apiKey, secretKey);

                this.settings.setStringValue(SharedPreferencesStore.PreferenceKey.BASE_URL, url);
                this.restApi.baseUrl(url);
            }

            this.settings.setStringValue(SharedPreferencesStore.PreferenceKey.MIDDLEWARE_PUBLIC, sessionResponse.backendPublicKey);
            // Written last, after every other value is stored; createObservable checks it to skip
            // the whole flow on later calls.
            this.settings.setFlag(SharedPreferencesStore.PreferenceKey.SESSION_OPEN);
            return OpenSessionResult.SUCCESSFUL;
        }

        return OpenSessionResult.INVALID_SIGNATURE;
    }

    private static void decodeToken(EncodedSessionToken token, SingleEmitter<Pair<OpenSessionResult, SessionResponse>> singleObserver) {
        Pair<OpenSessionResult, SessionResponse> openSessionResult;
        // split takes a regex, so the dollar sign is escaped; "1$abc" gives ["1", "abc"], and
        // anything after a second "$" is ignored.
        String[] split = token.encodedToken.split("\\$");
        // A missing separator or a version other than "1" gives UNKNOWN_ERROR without any
        // decoding.
        if (split.length > 1 && "1".equals(split[0])) {
            Gson gson = new Gson();
            final SessionResponse sessionResponse;
            try {
                byte[] messageBytes = Base64.decode(split[1], Base64.DEFAULT);
                String message = new String(messageBytes);
                sessionResponse = gson.fromJson(message, SessionResponse.class);
                openSessionResult = new Pair<>(OpenSessionResult.SUCCESSFUL, sessionResponse);
            } catch (com.google.gson.JsonSyntaxException | IllegalArgumentException e) {
                // Bad Base64 raises IllegalArgumentException and bad JSON raises
                // JsonSyntaxException; both end here as UNKNOWN_ERROR with no response.
                openSessionResult = new Pair<>(OpenSessionResult.UNKNOWN_ERROR, null);
            }
        } else {
            openSessionResult = new Pair<>(OpenSessionResult.UNKNOWN_ERROR, null);
        }
        singleObserver.onSuccess(openSessionResult);
    }
}
