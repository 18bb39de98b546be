package com.solraria.kaas.core.security;

import androidx.annotation.Keep;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.provider.vault.Vault;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Security features.<br/>
 * Handles key stores, key generation, authentication mechanisms and encrypts & decrypts data.<br/>
 */
@Keep
public interface
SecurityController {

    /**
     * Key alias used to generate keys.<br/>
     * Each key is associated with an alias of purpose
     */
    @SuppressWarnings("unused")
    @Keep
    enum LocalKeyAlias {
        /**
         * Each alias fixes its own length and integrity flag. These fields are assigned only here.
         */
        DATABASE_KEY_ALIAS(256, false),
        PREFERENCE_KEY_ALIAS(128, true);

        private int length;
        private boolean isIntegrityCheck;

        LocalKeyAlias(int length, boolean isIntegrityCheck) {
            this.length = length;
            this.isIntegrityCheck = isIntegrityCheck;
        }

        public final boolean isIntegrityCheck() {
            return isIntegrityCheck;
        }

        public final int length() {
            return length;
        }
    }

    /**
     * Opening Security Provider session status
     */
    @Keep
    enum SessionResult {
        /**
         * Callers get no detail beyond SUCCESSFUL or ERROR_UNKNOWN.
         */
        SUCCESSFUL,
        ERROR_UNKNOWN;

        /**
         * Enum constants are singletons, so equals behaves like == here. Every other constant
         * reports false.
         */
        public final boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Security Provider initialization result
     */
    @Keep
    enum InitResult {
        /**
         * isSuccessful is true only for SUCCESSFUL. Each other constant is a distinct non-success
         * outcome.
         */
        SUCCESSFUL,
        REQUIRES_FINGERPRINT_PERMISSION,
        NO_SECURE_LOCK_SCREEN,
        NO_ENROLLED_FINGERPRINTS,
        ERROR_NOT_HARDWARE_BACKED;

        public final boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Security Provider operation result
     */
    @Keep
    enum OperationResult {
        /**
         * TLS_SESSION_CLOSED is separate from ERROR_UNKNOWN, so callers can tell a closed session
         * apart from other failures.
         */
        SUCCESSFUL,
        TLS_SESSION_CLOSED,
        ERROR_UNKNOWN;

        public final boolean isSuccessful() {
            return this.equals(SUCCESSFUL);
        }
    }

    /**
     * Desfire authentication process observer
     * @return Desfire authentication state
     * */
    Flowable<DesfireAuthenticationState> desfireAuthenticationStateChanged();

    /**
     * Desfire data observer
     * @param receiver Virtual Key receiver
     * @return Unencrypted data received from the Desfire card
     */
    Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate receiver);

    /**
     * Resets the security controller
     */
    void reset();

    /**
     * Helper method reset the Desfire authentication state
     * */
    void resetDesfireAuthentication();

    /**
     * Starts a desfire authentication process
     * @param desfireCommunication Desfire data writer
     * @param receiver Virtual Key receiver
     * @param first8ByteKey Shared device desfire first key bytes array
     * @return observer on authentication state
     */
    Single<DesfireAuthenticationState> startDesfireAuthentication(DesfireCommunication desfireCommunication,
                                                             VirtualKeyPrivate receiver,
                                                             byte[] first8ByteKey);

    /**
     * Tells Security Provider if user is authenticated by biometrics or not
     * @param isUserAuthenticated true when user is authenticated by biometrics
     * @return result of Security Provider initialization
     * @see InitResult
     */
    Single<InitResult> initProvider(boolean isUserAuthenticated);

    /**
     * TLS status observer.
     *
     * @return TLS state
     * @see TlsState
     */
    Flowable<TlsState> tlsStateChanged();

    /**
     * TLS data observer
     * @return unencrypted data
     * @see UnencryptedData
     */
    Flowable<UnencryptedData> tlsDataReceived();

    /**
     * Generates a new opening session for the given Virtual Keys, with the given bidirectional communication
     * @param tlsCommunication Provides data communication capabilities
     * @param receiver Virtual Key receiver
     * @return new session opening result
     */
    Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate receiver);

    /**
     * Check vault state
     * @return Security Provider vault state
     */
    Single<Vault.VaultState> checkVaultState();

    /**
     * Sets keystore duration delay for tests purpose
     * @param delayValue delay value
     */
    void setKeyStoreDurationDelayForTest(int delayValue);

    /**
     * Closes current TLS session
     */
    void closeSession();

    /**
     * Update TLS communication interface
     * @param tlsCommunication the new Tls communication interface
     * @param receiver Virtual Key receiver
     */
    void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKeyPrivate receiver);

    /**
     * Writes Virtual Key communication request to Virtual Key application
     * @param content Unencrypted data
     * @return request result
     */
    Single<OperationResult> tlsWriteData(byte[] content);

    /**
     * Sign input content thanks to one of available keys
     * @param prompt if a prompt to authenticate the user is needed, 'true', if no prompt, 'false'
     * @param msg Data to sign
     * @return signature
     */
    Single<byte[]> signData(boolean prompt, byte[] msg);

    /**
     * Generates/retrieves a public key
     * @param backedByCC True to ask for a hardware backed public key, 'false' otherwise
     * @return public key as string
     */
    Single<String> getPublicKey(boolean backedByCC);

    /**
     * Gets the master public key
     * @return Master public key
     */
    Single<String> getMasterPublicKey();

    /**
     * Verify input data given a signature ad a public key
     * @param data      original unencrypted data
     * @param signature the signature returned by the signing API
     * @param publicKey the public key to use for data verification
     * @return true is the signature is valid, false otherwise
     */
    Single<Boolean> verifyData(byte[] data, byte[] signature, byte[] publicKey);

    /**
     * Get TLS communication state
     * @return TLS communication state
     */
    Single<TlsState> getTlsState();
}
