/*
 * Drives a DESFire authentication by wiring a communication channel to the asynchronous security
 * core, then asking the core to verify the supplied key material. Card data flows from the channel
 * into the core. Digests the core produces are wrapped as write requests and sent back over the
 * channel, and core results are observed. All three pipelines run on one shared single-thread
 * scheduler, so their steps happen one at a time. The subscriptions live in one
 * CompositeDisposable that authenticate resets and close clears.
 */
package com.solraria.kaas.core.security.desfire.auth;

import androidx.annotation.NonNull;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.core.BufferStatus;
import com.solraria.kaas.core.security.core.DesfireStatus;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class DesfireAuthenticatorImpl implements DesfireAuthenticator {

    @NonNull
    private final SecurityCoreAsync core;
    @NonNull
    private final Scheduler scheduler;
    @NonNull
    private CompositeDisposable disposables;


    public DesfireAuthenticatorImpl(@NonNull final SecurityCoreAsync core) {
        this.core = core;
        // Schedulers.single() is one shared worker thread, so the three pipelines never handle
        // items concurrently.
        this.scheduler = io.reactivex.schedulers.Schedulers.single();
        this.disposables = new CompositeDisposable();
    }

    @NonNull
    @Override
    public Single<DesfireAuthenticationState> authenticate(
            @NonNull final byte[] ecuPublicKey,
            @NonNull final byte[] certSignature,
            @NonNull final byte[] certSigPubKey,
            @NonNull final DesfireCommunication communication
    ) {
        // close subscriptions
        disposables.clear();

        // Clearing first means a repeated call replaces the previous run's pipelines instead of
        // stacking new ones. Each pipeline stops at its first error, since its error handler is
        // terminal, and is rebuilt only by the next authenticate.
        disposables.addAll(
                communication.dataReceived()
                        .subscribeOn(scheduler)
                        .observeOn(scheduler)
                        .map(DesfireDataContainer::getPayload)
                        .flatMap(this::writeToCore)
                        .subscribe(
                                DesfireAuthenticatorImpl::logBufferStatus,
                                DesfireAuthenticatorImpl::ignoreDataError
                        ),
                core.getDigestStream()
                        .observeOn(scheduler)
                        .map(DesfireWriteDataRequest::build)
                        .flatMap((data) -> DesfireAuthenticatorImpl.sendWriteRequest(communication, data))
                        .subscribe(
                                DesfireAuthenticatorImpl::logWriteResponse,
                                DesfireAuthenticatorImpl::ignoreWriteError
                        ),
                core.getResultStream()
                        .observeOn(scheduler)
                        .subscribe(DesfireAuthenticatorImpl::logStatus, DesfireAuthenticatorImpl::ignoreStatusError)
        );

		// The pipelines are subscribed before verifyAsync is called; its DesfireStatus result is
		// then converted to the public authentication state.
		return core.verifyAsync(ecuPublicKey, certSignature, certSigPubKey)
				.map(DesfireAuthenticatorImpl::toAuthenticationState);
    }

    @Override
    public void close() {
        // The keystore clear runs on its own subscription, which is not added to disposables, so
        // the clear() below does not cancel it, and its result and errors are discarded. clear()
        // rather than dispose() keeps the container usable for a later authenticate.
        core.clearKeystoreAsync()
                .subscribe(DesfireAuthenticatorImpl::ignoreResetResult, DesfireAuthenticatorImpl::ignoreResetError);
        disposables.clear();
    }


    private static org.reactivestreams.Publisher<DesfireWriteDataResponse> sendWriteRequest(
            @NonNull final DesfireCommunication communication,
            @NonNull final DesfireWriteDataRequest data
    ) {
        return communication.writeData(data).toFlowable();
    }

    /**
     * Hands the payload to core.getSizeAsync and turns the resulting single BufferStatus into a
     * Flowable so flatMap can merge it.
     */
    private org.reactivestreams.Publisher<BufferStatus> writeToCore(@NonNull final byte[] data) {
        return core.getSizeAsync(data).toFlowable();
    }


    private static void logStatus(@NonNull final DesfireStatus status) {
    }


    private static void ignoreDataError(final Throwable t) {
    }

    /**
     * Converts by numeric code: the core's auth-status code and error code each go through the
     * matching valueOf of DesfireAuthenticationState.
     */
    private static DesfireAuthenticationState toAuthenticationState(@NonNull final DesfireStatus status) {
        return DesfireAuthenticationState.build(
                DesfireAuthenticationState.AuthenticationStatus.valueOf(status.getAuthStatus().getCode()),
                DesfireAuthenticationState.AuthenticationError.valueOf(status.getError().getCode())
        );
    }


    private static void logWriteResponse(@NonNull final DesfireWriteDataResponse response) {
    }

    private static void logBufferStatus(@NonNull final BufferStatus status) {
    }


    private static void ignoreResetResult(final Boolean result) {
    }

    private static void ignoreResetError(final Throwable throwable) {
    }


    private static void ignoreWriteError(final Throwable throwable) {
    }


    private static void ignoreStatusError(final Throwable throwable) {
    }
}
