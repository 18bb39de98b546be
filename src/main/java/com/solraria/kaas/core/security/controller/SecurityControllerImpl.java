package com.solraria.kaas.core.security.controller;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsState;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.core.security.Utils;
import com.solraria.kaas.core.security.desfire.auth.DesfireAuthenticator;
import com.solraria.kaas.core.security.handshake.TlsHandshakeApi;
import com.solraria.kaas.core.security.storage.SecureStore;
import com.solraria.kaas.core.security.core.DesfireStatus;
import com.solraria.kaas.core.security.core.HandshakeStatus;
import com.solraria.kaas.core.security.core.KeyErrorCode;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.core.SimpleResultCode;
import com.solraria.kaas.core.security.core.TlsSessionState;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.core.security.keys.KeyMaterial;
import com.solraria.kaas.core.security.keys.di.SecureHolder;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.core.security.tls.TlsDataChannelImpl;

import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the security controller functionality.
 * Encapsulates TLS and DESFire operations behind an Rx-based, operation oriented interface.
 */
public final class SecurityControllerImpl extends BaseSecurityController {

    TlsHandshakeApi tlsProvider;
    DesfireAuthenticator desfireAuth;
    VaultManager vaultManager;
    SecurityCoreAsync cryptoProvider;
    SecureStore secureSession;

    private PublishProcessor<UnencryptedData> tlsDataSubject = PublishProcessor.create();
    private PublishProcessor<UnencryptedData> desfireDataSubject = PublishProcessor.create();
    private io.reactivex.disposables.Disposable unencryptedSubscription;
    private io.reactivex.disposables.Disposable sessionSubscription;

    private Scheduler scheduler = Schedulers.single();
    private KeyMaterial cachedKeyPair;
    private Flowable<KeyMaterial> authObservable;
    private Boolean userNotAuthenticated = false;

    private Integer timeout = 0;
    private TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Public constructor.
     *
     * @param context    Android app package context.
     * @param timeout    Connection handshake timeout.
     * @param timeUnit   Connection time unit.
     * @param maxRetries Connection maximum retries.
     * @param retryTime  Time between retries.
     * @param retryUnit  Time unit for retries.
     */
    public SecurityControllerImpl(final Context context, final int timeout, final TimeUnit timeUnit, final int maxRetries, final int retryTime, final TimeUnit retryUnit,
                                  final int keyStoreDuration, final TimeUnit keyStoreTimeUnit) {
        super(context);

        SecureHolder.getMaterial().inject(this);

        this.secureSession.syncKeys();
        this.tlsProvider.setTimeout(timeout, timeUnit);
        this.tlsProvider.setRetryPolicy(maxRetries, retryTime, retryUnit);
        this.timeout = keyStoreDuration;
        this.timeUnit = keyStoreTimeUnit;
    }

    private static DesfireAuthenticationState keepState(final DesfireWriteDataResponse normal, final DesfireAuthenticationState statusFlag) {
        return statusFlag;
    }

    private static DesfireAuthenticationState toDesfireState(final DesfireStatus status) {
        return DesfireAuthenticationState.build(
            DesfireAuthenticationState.AuthenticationStatus.valueOf(status.getAuthStatus().getCode()),
            DesfireAuthenticationState.AuthenticationError.valueOf(status.getError().getCode()));
    }

    private static SecurityController.InitResult toInitResult(final KeyMaterial keyHolder) {
        if (keyHolder != null) {
            return InitResult.SUCCESSFUL;
        } else {
            return InitResult.ERROR_NOT_HARDWARE_BACKED;
        }
    }

    private static TlsState toTlsState(final TlsSessionState jniState) {
        return TlsState.build(
            TlsState.SessionState.valueOf(jniState.getState().getCode()),
            TlsState.AlertLevel.valueOf(jniState.getLevel().getCode()),
            TlsState.AlertDescription.valueOf(jniState.getDescription().getCode()));
    }

    private SingleSource runDesfireAuth(final DesfireCommunication communication, final VirtualKeyPrivate publicKey, final byte[] fetchData, final Single<DesfireWriteDataResponse> writeResult, final KeyMaterial keyMaterial) {
        return desfireAuthFlow(communication, publicKey, fetchData, writeResult, keyMaterial).doFinally(this::resetAuthCache);
    }

    private SingleSource<HandshakeStatus> writeTlsSession(final byte[] fetchData, final TlsCommunication communication, final VirtualKeyPrivate publicKey, final KeyMaterial material) {
        return tlsProvider.handshake(material.getIv(), fetchData, new TlsDataChannelImpl(communication, publicKey.getSlotId().byteValue()));
    }

    private SingleSource writeTlsData(final byte[] data, final TlsSessionState sessionState) {
        if (sessionState.getState() == TlsSessionState.TlsState.OPEN) {
            return tlsProvider.decryptData(data).map(SecurityControllerImpl::toOperationResult);
        } else {
            return Single.just(OperationResult.TLS_SESSION_CLOSED);
        }
    }

    private SingleSource signBytes(final byte[] data, final byte[] iv) {
        return cryptoProvider.decryptAsync(data, iv);
    }

    private static Boolean toBoolean(final KeyErrorCode jniInitCode) {
        switch (jniInitCode.getCode()) {
            case 0:
                return Boolean.TRUE;

            case -1:
            case -2:
                return Boolean.FALSE;

            default:
                return Boolean.FALSE;
        }
    }

    private static String pemToString(final byte[] fetchData) {
        return new String(fetchData, StandardCharsets.UTF_8)
                .replace("-----BEGIN PUBLIC KEY-----\n", "")
                .replace("\n-----END PUBLIC KEY-----\n\u0000", "")
                .replace("\n", "");
    }

    @Override
    public final Single<Vault.VaultState> checkVaultState() {
        return vaultManager.getVaultState();
    }

    @Override
    public final void closeSession() {
        if (unencryptedSubscription != null) {
            unencryptedSubscription.dispose();
            unencryptedSubscription = null;
        }

        tlsProvider.getSharedDeviceId();
    }

    @Override
    public final Flowable<DesfireAuthenticationState> desfireAuthenticationStateChanged() {
        return cryptoProvider.getResultStream().map(SecurityControllerImpl::toDesfireState);
    }

    @Override
    public final Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate publicKey) {
        return desfireDataSubject;
    }

    @Override
    public final Single<String> getPublicKey(final boolean highSecurityMode) {
        return vaultManager.getKeyPair(!highSecurityMode)
                .map(KeyMaterial::getKey)
                .map(SecurityControllerImpl::pemToString);
    }

    @Override
    public final Single<TlsState> getTlsState() {
        return cryptoProvider.getStateAsync()
            .map(SecurityControllerImpl::toTlsState);
    }

    @Override
    public final Single<InitResult> initProvider(final boolean osCredentials) {
        return vaultManager.setVaultEnabled(osCredentials)
                .flatMap((Boolean enableStatus) -> lockVault(enableStatus))
            .map(SecurityControllerImpl::toInitResult);
    }

    @Override
    public final Single<SessionResult> openSession(TlsCommunication communication, VirtualKeyPrivate publicKey) {
        final byte[] fetchData = publicKey.getSharedDevicePublicKey() != null ? Base64.decode(publicKey.getSharedDevicePublicKey(), Base64.DEFAULT) : null;

        return vaultManager.getKeyPair(!publicKey.isFlagClientDevicePublicKeyOnline())
            .flatMap((KeyMaterial material) -> writeTlsSession(fetchData, communication, publicKey, material))
            .doOnSuccess(this::forwardTlsData)
            .map(SecurityControllerImpl::toSessionResult);
    }

    @Override
    public final void reset() {
        vaultManager.resetVault();
    }

    @Override
    public final void resetDesfireAuthentication() {
        desfireAuth.close();
    }

    @Override
    public final void setKeyStoreDurationDelayForTest(final int seconds) {
        this.vaultManager.setKeyStoreDuration(seconds);
    }

    @Override
    public final Single<byte[]> signData(final boolean osCredentials, final byte[] fetchData) {
        return Single.just(osCredentials)
                .flatMap(this::unlockVault)
            .map(KeyMaterial::getIv)
            .flatMap((byte[] iv) -> signBytes(fetchData, iv));
    }

    @Override
    public final Single<DesfireAuthenticationState> startDesfireAuthentication(final DesfireCommunication communication, final VirtualKeyPrivate publicKey, final byte[] fetchData) {

        final byte[] serialNumberBytes = Utils.intToByteArray((int) publicKey.getSerialNumber(), 4);
        final Single<DesfireWriteDataResponse> writeResult = communication.writeData(DesfireWriteDataRequest.build(serialNumberBytes[0], serialNumberBytes[1], serialNumberBytes[2], serialNumberBytes[3]));

        if (userNotAuthenticated) {
            userNotAuthenticated = false;
            return Single.error(new UserNotAuthenticatedException("User has not been authenticated recently enough"));
        }

        if (this.cachedKeyPair != null) {
            return Single.just(this.cachedKeyPair)
                .flatMap((KeyMaterial keyMaterial) -> runDesfireAuth(communication, publicKey, fetchData, writeResult, keyMaterial));
        }

        if (authObservable == null) {
            if (sessionSubscription != null) {
                sessionSubscription.dispose();
            }
            // Create observable that will handle authentication of user
            authObservable = Flowable.create((FlowableEmitter<KeyMaterial> emitter) -> emitPublicKey(publicKey, emitter), io.reactivex.BackpressureStrategy.LATEST).share().subscribeOn(this.scheduler);
            // Subscription handling (once) user authentication
            sessionSubscription = authObservable.map(this::cacheKey)
                // Clear the cached key after the configured duration.
                .delay(this.timeout, this.timeUnit)
                .doOnNext(this::clearCachedKey)
                .subscribe(SecurityControllerImpl::ignoreKey, this::handleAuthError);
        }

        return authObservable.firstOrError()
            .doOnError((Throwable error) -> scheduleReset(error))
            .flatMap((KeyMaterial keyMaterial) -> {
                return runDesfireAuthAndClear(communication, publicKey, fetchData, writeResult, keyMaterial);
            });
    }

    @Override
    public final Flowable<UnencryptedData> tlsDataReceived() {
        return tlsDataSubject;
    }

    @Override
    public final Flowable<TlsState> tlsStateChanged() {
        return cryptoProvider.getStateStream()
            .map(SecurityControllerImpl::toTlsState);
    }

    @Override
    public final Single<OperationResult> tlsWriteData(final byte[] data) {
        return tlsProvider.observeAlerts()
            .flatMap((TlsSessionState state) -> writeTlsData(data, state));
    }

    @Override
    public final void updateTlsCommunication(final TlsCommunication communication, final VirtualKeyPrivate publicKey) {
        tlsProvider.connectDevice(new TlsDataChannelImpl(communication, publicKey.getSlotId().byteValue()));
    }

    @Override
    public final Single<Boolean> verifyData(final byte[] data, final byte[] signature, final byte[] pemBytes) {
        return cryptoProvider.processAsync(data, signature, pemBytes)
            .map(SecurityControllerImpl::toBoolean);
    }

    private SingleSource runDesfireAuthAndClear(final DesfireCommunication communication, final VirtualKeyPrivate vkp, final byte[] fetchData, final Single<DesfireWriteDataResponse> writeResult, final KeyMaterial keyMaterial) {
        return desfireAuthFlow(communication, vkp, fetchData, writeResult, keyMaterial).doOnSuccess(this::clearAuthState);
    }

    private SingleSource<KeyMaterial> lockVault(final Boolean osCredentials) {
        return vaultManager.getKeyPair(false);
    }

    private static void emitSuccess(final FlowableEmitter<KeyMaterial> emitter, final KeyMaterial material) {
        if (!emitter.isCancelled()) {
            emitter.onNext(material);
        }
    }

    private static void emitError(final FlowableEmitter<KeyMaterial> emitter, final Throwable throwable) {
        if (!emitter.isCancelled()) {
            emitter.onError(throwable);
        }
    }

    private void handleAuthError(final Throwable error) {
        // Only a missing user authentication resets the cached authentication state.
        if (error instanceof UserNotAuthenticatedException) {
            this.userNotAuthenticated = true;
            this.sessionSubscription.dispose();
            this.cachedKeyPair = null;
            this.sessionSubscription = null;
            this.authObservable = null;
        }
    }

    // Forwards decrypted TLS data to the subscribers once a session has been opened successfully.
    private void forwardTlsData(final HandshakeStatus status) {
        if (status.isSuccess() && unencryptedSubscription == null) {
            unencryptedSubscription = tlsProvider.observeData()
                .map(UnencryptedData::new)
                .subscribe((UnencryptedData data) -> tlsDataSubject.onNext(data),
                    (Throwable error) -> tlsDataSubject.onError(error));
        }
    }

    private static SessionResult toSessionResult(final HandshakeStatus result) {
        if (result.isSuccess()) {
            return SessionResult.SUCCESSFUL;
        } else {
            return SessionResult.ERROR_UNKNOWN;
        }
    }

    private SingleSource<KeyMaterial> unlockVault(final Boolean keyManager) {
        return vaultManager.getKeyPair(!keyManager);
    }

    private Single<DesfireAuthenticationState> desfireAuthFlow(final DesfireCommunication communication, final VirtualKeyPrivate publicKey, final byte[] fetchData, final Single<DesfireWriteDataResponse> writeResult, final KeyMaterial keyMaterial) {
        return Single.zip(writeResult,
                desfireAuth.authenticate(Base64.decode(publicKey.getSharedDevicePublicKey().getBytes(), Base64.DEFAULT), keyMaterial.getIv(), fetchData, communication),
                SecurityControllerImpl::keepState);
    }

    private void resetAuthCache() {
        this.cachedKeyPair = null;
        this.authObservable = null;
    }

    private void clearCachedKey(final KeyMaterial ignored) {
        this.cachedKeyPair = null;
        this.authObservable = null;
    }

    private void clearAuthState(final DesfireAuthenticationState ignored) {
        this.cachedKeyPair = null;
        this.authObservable = null;
    }

    private void emitPublicKey(final VirtualKeyPrivate publicKey, final FlowableEmitter<KeyMaterial> emitter)
    {
        this.vaultManager.getKeyPair(!publicKey.isFlagClientDevicePublicKeyOnline()).subscribe(
            (KeyMaterial keyMaterial) -> emitSuccess(emitter, keyMaterial),
            error -> emitError(emitter, error));
    }

    private KeyMaterial cacheKey(final KeyMaterial keyMaterial) {
        this.cachedKeyPair = keyMaterial;
        return keyMaterial;
    }

    private static void ignoreKey(final KeyMaterial keyMaterial) {

    }

    private void scheduleReset(final Throwable throwable) {
        Single.just(userNotAuthenticated)
            .delay(100, TimeUnit.MILLISECONDS)
            .subscribe(flag -> this.userNotAuthenticated = Boolean.FALSE);
    }

    private static OperationResult toOperationResult(final SimpleResultCode result) {
        if (result.isSuccess()) {
            return OperationResult.SUCCESSFUL;
        } else {
            return OperationResult.ERROR_UNKNOWN;
        }
    }
}
