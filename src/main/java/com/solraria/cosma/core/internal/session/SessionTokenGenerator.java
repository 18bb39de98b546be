/*
 * Builds the session request token. It initializes the security provider, creates an empty
 * SessionToken and attaches the online public key. It attaches the offline key only when key
 * generation was requested, then serializes the token as "1$" plus Base64 JSON on the use case's
 * executor. If any step fails with UserNotAuthenticatedException, it asks
 * UserAuthenticationController for authentication and, on a true answer, reruns the whole chain
 * from provider initialization. Other errors, a false answer or a missing controller end the
 * Single with the original error.
 */
package com.solraria.cosma.core.internal.session;

import android.os.Build;
import android.util.Base64;

import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;

import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.util.concurrent.TimeUnit;

/**
 * Use case in charge of generating the request token to create the session client side.
 */
public class SessionTokenGenerator extends ParameterizedUseCase {
    private final SecurityController securityController;
    private final UserAuthenticationController userAuthenticationController;

    /**
     * Used as the length of the authentication timeout, not as a count of attempts: 2 with MINUTES
     * gives a two-minute wait.
     */
    private int retryCount = 2;
    private TimeUnit retryTimeUnit = TimeUnit.MINUTES;
    /**
     * Gates the System.out tracing; nothing in this class changes it from false.
     */
    private Boolean loggingEnabled = false;

    public SessionTokenGenerator(TaskExecutor taskExecutor, Clearable clearable, SecurityController securityController,
                                 UserAuthenticationController userAuthenticationController) {
        super(taskExecutor, clearable);
        this.securityController = securityController;
        this.userAuthenticationController = userAuthenticationController;
    }



    /**
     * Both setters change the given token in place and return it; the lambdas in attachPublicKey
     * call them and then return the same instance.
     */
    private static SessionToken setOnlinePublicKey(final SessionToken sessionToken, final String key) {
        sessionToken.onlinePublicKey = key;
        return sessionToken;
    }

    private static SessionToken setOfflinePublicKey(final SessionToken sessionToken, final String key) {
        sessionToken.offlinePublicKey = key;
        return sessionToken;
    }



    /**
     * Mutable holder built fresh on each run: onlinePublicKey stays null until the online key is
     * attached, and offlinePublicKey starts as an empty string.
     */
    final class SessionToken {
        private String offlinePublicKey;
        private String onlinePublicKey;

        private SessionToken() {
            this.offlinePublicKey = "";
        }

        /**
         * Produces version "1", a "$" separator and the Base64 of the UTF-8 JSON, the same layout
         * that SessionOpener.decodeToken expects; Base64.DEFAULT wraps long output with line
         * breaks, which the DEFAULT decoder accepts.
         */
        @Override
        public final String toString() {
            SessionRequestTokenJson jsonContent = new SessionRequestTokenJson();
            jsonContent.version = 1;
            jsonContent.offlinePublicKey = this.offlinePublicKey;
            jsonContent.onlinePublicKey = this.onlinePublicKey;
            jsonContent.phoneBrand = Build.BRAND;
            jsonContent.phoneModel = Build.MODEL;
            jsonContent.phoneOS = "Android";
            jsonContent.phoneOSVersion = Integer.toString(Build.VERSION.SDK_INT);
            String jsonString = new com.google.gson.Gson().toJson(jsonContent);
            byte[] jsonBytes = jsonString.getBytes(StandardCharsets.UTF_8);
            String encodedJson = Base64.encodeToString(jsonBytes, Base64.DEFAULT);
            return String.format("%s%s%s", "1", "$", encodedJson);
        }
    }

    private SingleSource<SessionToken> obtainOnlineToken(final Boolean generateKey, final SessionToken sessionToken) {
        return this.attachPublicKey(sessionToken, true, generateKey);
    }

    private SingleSource<SessionToken> obtainOfflineToken(final Boolean generateKey, final SessionToken sessionToken) {
        return this.attachPublicKey(sessionToken, false, generateKey);
    }

    /**
     * With online false and generateKey false, the token comes back unchanged and offlinePublicKey
     * stays "". Otherwise getPublicKey(online) is fetched and written into the matching field; the
     * function held in flatMap is applied with map because it returns a token, not a Single.
     */
    private Single<SessionToken> attachPublicKey(SessionToken sessionToken, boolean online, boolean generateKey) {
        Single<String> publicKey;
        Function<String, SessionToken> flatMap;
        if (!online) {
            if (!generateKey) {
                return Single.just(sessionToken);
            }

            publicKey = this.securityController.getPublicKey(false);
            flatMap = (String publicKeyResult) -> {
                SessionTokenGenerator.setOfflinePublicKey(sessionToken, publicKeyResult);
                return sessionToken;
            };
        } else {
            publicKey = this.securityController.getPublicKey(true);
            flatMap = (String publicKeyResult) -> {
                SessionTokenGenerator.setOnlinePublicKey(sessionToken, publicKeyResult);
                return sessionToken;
            };
        }

        return publicKey.map(flatMap);
    }

    /**
     * Runs inside map, so the KeyStoreException becomes an onError signal that reaches retryWhen,
     * where, not being UserNotAuthenticatedException, it ends the chain.
     */
    private SessionToken checkInitResult(final SecurityController.InitResult initResult) throws KeyStoreException {
        String log = "In the method generateOrGetSessionToken with initResult ".concat(String.valueOf(initResult));
        if (loggingEnabled) {
            System.out.println(log);
        }

        if(initResult.isSuccessful()) {
            return new SessionToken();
        } else {
            if (loggingEnabled) {
                System.out.println("In the method generateOrGetSessionToken with !initResult.isSuccessful() bloc ");
            }

            throw new KeyStoreException("Keystore not initialized");
        }
    }

    /**
     * retryWhen handler: each upstream error is mapped to a Publisher, where an emitted item
     * resubscribes the whole chain and an error ends it with that error.
     */
    private org.reactivestreams.Publisher handleErrors(Flowable source) {
        return source.flatMap((Function<Throwable, org.reactivestreams.Publisher>) err -> this.handleNotAuthenticated(err));
    }

    private org.reactivestreams.Publisher handleNotAuthenticated(Throwable error) {
        if (loggingEnabled) {
            System.out.println("In the method handleUserNotAuthenticatedException");
        }

        if (error instanceof UserNotAuthenticatedException) {
            if (loggingEnabled) {
                System.out.println("In the UserNotAuthenticatedException bloc");
            }

            if (this.userAuthenticationController == null) {
                if (loggingEnabled) {
                    System.out.println("this.userAuthenticationController == null returning");
                }

                return Flowable.error(error);
            } else {
                // The authentication request is limited to retryCount units of retryTimeUnit; any
                // error there, including the timeout, first cancels the pending request through
                // cancelNotification and then propagates.
                return this.userAuthenticationController.requestUserAuthentication().timeout((long) this.retryCount, this.retryTimeUnit).doOnError((Consumer<Throwable>) this::cancelNotification).flatMap(authResult -> this.handleAuthResult(error, authResult));
            }
        } else {
            if (loggingEnabled) {
                System.out.println("In the Else of UserNotAuthenticatedException bloc");
            }

            return Flowable.error((Throwable)error);
        }
    }

    private void cancelNotification(Throwable error) {
        if (loggingEnabled) {
            System.out.println("In the doOnError of the timeout, closing the notif");
        }

        // The cancel request is fired with a bare subscribe, so its result is not observed.
        this.userAuthenticationController.requestCancelAuthentication().subscribe();
    }

    private org.reactivestreams.Publisher handleAuthResult(Throwable error, final Boolean result) {
        String log = "In the flatmap of the timeout bloc with result ".concat(String.valueOf(result));
        if (loggingEnabled) {
            System.out.println(log);
        }

        // A true result retries the whole chain; a false result re-emits the original
        // UserNotAuthenticatedException, so the Single fails.
        if(result) {
            return Flowable.just(true);
        } else {
            return Flowable.error(error);
        }
    }

    @Override
    protected final Single<String> createObservable(Object param) {
        // generateKey drives both initProvider and whether an offline key is attached, and the
        // parameter must be a Boolean.
        Boolean generateKey = (Boolean)param;
        // The online key is attached before the offline one; because retryWhen sits after both, a
        // retry after authentication restarts from initProvider and builds a new SessionToken.
        return this.securityController
                .initProvider(generateKey)
                .map(this::checkInitResult)
                .flatMap((Function<SessionToken, SingleSource<SessionToken>>) sessionToken -> this.obtainOnlineToken(generateKey,sessionToken)).flatMap((Function<SessionToken, SingleSource<SessionToken>>) sessionToken -> this.obtainOfflineToken(generateKey,sessionToken)).retryWhen(this::handleErrors)
                .observeOn(io.reactivex.schedulers.Schedulers.from(this.executor))
                .map(SessionToken::toString);
    }
}
