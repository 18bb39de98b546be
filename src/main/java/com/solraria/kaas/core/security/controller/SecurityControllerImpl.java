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

import g.a.b0;
import g.a.h_2;
import g.a.i_2;
import g.a.l0.c_2;
import g.a.m0.b_2;
import g.a.w;
import g.a.x;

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

    private c_2<UnencryptedData> tlsDataSubject = c_2.p();
    private c_2<UnencryptedData> desfireDataSubject = c_2.p();
    private g.a.e0.c_2 unencryptedSubscription;
    private g.a.e0.c_2 sessionSubscription;

    private w scheduler = b_2.d();
    private KeyMaterial cachedKeyPair;
    private h_2<KeyMaterial> authObservable;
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
            DesfireAuthenticationState.AuthenticationStatus.valueOf(status.getAuthStatus().getValue()),
            DesfireAuthenticationState.AuthenticationError.valueOf(status.getError().getValue()));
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
            TlsState.SessionState.valueOf(jniState.getState().getValue()),
            TlsState.AlertLevel.valueOf(jniState.getLevel().getValue()),
            TlsState.AlertDescription.valueOf(jniState.getDescription().getValue()));
    }

    private b0 runDesfireAuth(final DesfireCommunication communication, final VirtualKeyPrivate publicKey, final byte[] fetchData, final x<DesfireWriteDataResponse> writeResult, final KeyMaterial keyMaterial) {
        return desfireAuthFlow(communication, publicKey, fetchData, writeResult, keyMaterial).b(this::resetAuthCache);
    }

    private b0<HandshakeStatus> writeTlsSession(final byte[] fetchData, final TlsCommunication communication, final VirtualKeyPrivate publicKey, final KeyMaterial material) {
        return tlsProvider.handshake(material.getIv(), fetchData, new TlsDataChannelImpl(communication, publicKey.getSlotId().byteValue()));
    }

    private b0 writeTlsData(final byte[] data, final TlsSessionState sessionState) {
        if (sessionState.getState() == TlsSessionState.Status.OPEN) {
            return tlsProvider.decryptData(data).e(SecurityControllerImpl::toOperationResult);
        } else {
            return x.b(OperationResult.TLS_SESSION_CLOSED);
        }
    }

    private b0 signBytes(final byte[] data, final byte[] iv) {
        return cryptoProvider.decryptAsync(iv, data);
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
    public final x<Vault.VaultState> checkVaultState() {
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
    public final h_2<DesfireAuthenticationState> desfireAuthenticationStateChanged() {
        return cryptoProvider.getResultStream().f(SecurityControllerImpl::toDesfireState);
    }

    @Override
    public final h_2<UnencryptedData> desfireDataReceived(VirtualKeyPrivate publicKey) {
        return desfireDataSubject;
    }

    @Override
    public final x<String> getPublicKey(final boolean highSecurityMode) {
        return vaultManager.getKeyPair(!highSecurityMode)
                .e(KeyMaterial::getKey)
                .e(SecurityControllerImpl::pemToString);
    }

    @Override
    public final x<TlsState> getTlsState() {
        return cryptoProvider.getStateAsync()
            .e(SecurityControllerImpl::toTlsState);
    }

    @Override
    public final x<InitResult> initProvider(final boolean osCredentials) {
        return vaultManager.setVaultEnabled(osCredentials)
                .a((Boolean enableStatus) -> lockVault(enableStatus))
            .e(SecurityControllerImpl::toInitResult);
    }

    @Override
    public final x<SessionResult> openSession(TlsCommunication communication, VirtualKeyPrivate publicKey) {
        final byte[] fetchData = publicKey.getSharedDevicePublicKey() != null ? Base64.decode(publicKey.getSharedDevicePublicKey(), Base64.DEFAULT) : null;

        return vaultManager.getKeyPair(!publicKey.isFlagClientDevicePublicKeyOnline())
            .a((KeyMaterial material) -> writeTlsSession(fetchData, communication, publicKey, material))
            .c(this::forwardTlsData)
            .e(SecurityControllerImpl::toSessionResult);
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
    public final x<byte[]> signData(final boolean osCredentials, final byte[] fetchData) {
        return x.b(osCredentials)
                .a(this::unlockVault)
            .e(KeyMaterial::getIv)
            .a((byte[] iv) -> signBytes(fetchData, iv));
    }

    @Override
    public final x<DesfireAuthenticationState> startDesfireAuthentication(final DesfireCommunication communication, final VirtualKeyPrivate publicKey, final byte[] fetchData) {

        final byte[] serialNumberBytes = Utils.intToByteArray((int) publicKey.getSerialNumber(), 4);
        final x<DesfireWriteDataResponse> writeResult = communication.writeData(DesfireWriteDataRequest.build(serialNumberBytes[0], serialNumberBytes[1], serialNumberBytes[2], serialNumberBytes[3]));

        if (userNotAuthenticated) {
            userNotAuthenticated = false;
            return x.a(new UserNotAuthenticatedException("User has not been authenticated recently enough"));
        }

        if (this.cachedKeyPair != null) {
            return x.b(this.cachedKeyPair)
                .a((KeyMaterial keyMaterial) -> runDesfireAuth(communication, publicKey, fetchData, writeResult, keyMaterial));
        }

        if (authObservable == null) {
            // Create observable that will handle authentication of user
            authObservable = h_2.a((i_2<KeyMaterial> emitter) -> emitPublicKey(publicKey, emitter), g.a.a_2.LATEST).k().b(this.scheduler);
            // Subscription handling (once) user authentication
            sessionSubscription = authObservable.f(this::cacheKey)
                // Clear the cached key after the configured duration.
                .a(this.timeout, this.timeUnit)
                .b(this::clearCachedKey)
                .a(SecurityControllerImpl::ignoreKey, this::handleAuthError);
        }

        return authObservable.e()
            .a((Throwable error) -> scheduleReset(error))
            .a((KeyMaterial keyMaterial) -> {
                return runDesfireAuthAndClear(communication, publicKey, fetchData, writeResult, keyMaterial);
            });
    }

    @Override
    public final h_2<UnencryptedData> tlsDataReceived() {
        return tlsDataSubject;
    }

    @Override
    public final h_2<TlsState> tlsStateChanged() {
        return cryptoProvider.getStateStream()
            .f(SecurityControllerImpl::toTlsState);
    }

    @Override
    public final x<OperationResult> tlsWriteData(final byte[] data) {
        return tlsProvider.observeAlerts()
            .a((TlsSessionState state) -> writeTlsData(data, state));
    }

    @Override
    public final void updateTlsCommunication(final TlsCommunication communication, final VirtualKeyPrivate publicKey) {
        tlsProvider.connectDevice(new TlsDataChannelImpl(communication, publicKey.getSlotId().byteValue()));
    }

    @Override
    public final x<Boolean> verifyData(final byte[] data, final byte[] signature, final byte[] pemBytes) {
        return cryptoProvider.verifySignatureAsync(data, signature, pemBytes)
            .e(SecurityControllerImpl::toBoolean);
    }

    private b0 runDesfireAuthAndClear(final DesfireCommunication communication, final VirtualKeyPrivate vkp, final byte[] fetchData, final x<DesfireWriteDataResponse> writeResult, final KeyMaterial keyMaterial) {
        return desfireAuthFlow(communication, vkp, fetchData, writeResult, keyMaterial).c(this::clearAuthState);
    }

    private b0<KeyMaterial> lockVault(final Boolean osCredentials) {
        return vaultManager.getKeyPair(false);
    }

    private static void emitSuccess(final i_2<KeyMaterial> emitter, final KeyMaterial material) {
        if (!emitter.isCancelled()) {
            emitter.onNext(material);
        }
    }

    private static void emitError(final i_2<KeyMaterial> emitter, final Throwable throwable) {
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
            unencryptedSubscription = tlsProvider.receivedData()
                .f(UnencryptedData::new)
                .a((UnencryptedData data) -> tlsDataSubject.onNext(data),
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

    private b0<KeyMaterial> unlockVault(final Boolean keyManager) {
        return vaultManager.getKeyPair(!keyManager);
    }

    private x<DesfireAuthenticationState> desfireAuthFlow(final DesfireCommunication communication, final VirtualKeyPrivate publicKey, final byte[] fetchData, final x<DesfireWriteDataResponse> writeResult, final KeyMaterial keyMaterial) {
        return x.a(writeResult,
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

    private void emitPublicKey(final VirtualKeyPrivate publicKey, final i_2<KeyMaterial> emitter)
    {
        this.vaultManager.getKeyPair(!publicKey.isFlagClientDevicePublicKeyOnline()).a(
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
        x.b(userNotAuthenticated)
            .a(100, TimeUnit.MILLISECONDS)
            .d(flag -> this.userNotAuthenticated = Boolean.FALSE);
    }

    private static OperationResult toOperationResult(final SimpleResultCode result) {
        if (result.isSuccess()) {
            return OperationResult.SUCCESSFUL;
        } else {
            return OperationResult.ERROR_UNKNOWN;
        }
    }
}
