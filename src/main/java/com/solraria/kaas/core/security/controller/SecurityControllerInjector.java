/*
 * Sets the five collaborators of SecurityControllerImpl: each static method assigns one
 * package-private field from the given object, while injectMembers hands the whole instance to the
 * SecureHolder material.
 */
package com.solraria.kaas.core.security.controller;

import com.solraria.kaas.core.security.desfire.auth.DesfireAuthenticator;
import com.solraria.kaas.core.security.handshake.TlsHandshakeApi;
import com.solraria.kaas.core.security.storage.SecureStore;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;

import dagger.MembersInjector;

public final class SecurityControllerInjector implements MembersInjector<SecurityControllerImpl> {

    /**
     * Plain assignment with no null check; whatever is passed, null included, replaces the current
     * collaborator.
     */
    public static void injectVaultManager(final SecurityControllerImpl instance, final VaultManager vaultManager) {
        instance.vaultManager = vaultManager;
    }

    public static void injectSecureSession(final SecurityControllerImpl instance, final SecureStore secureSession) {
        instance.secureSession = secureSession;
    }

    public static void injectTlsProvider(final SecurityControllerImpl instance, final TlsHandshakeApi tlsProvider) {
        instance.tlsProvider = tlsProvider;
    }

    public static void injectDesfireAuth(final SecurityControllerImpl instance, final DesfireAuthenticator desfireAuth) {
        instance.desfireAuth = desfireAuth;
    }

    public static void injectCryptoProvider(final SecurityControllerImpl instance, final SecurityCoreAsync cryptoProvider) {
        instance.cryptoProvider = cryptoProvider;
    }

    /**
     * The component fills the same fields through the static methods above.
     */
    @Override
    public void injectMembers(final SecurityControllerImpl instance) {
        // Makes the same SecureHolder call as the SecurityControllerImpl constructor, which relies
        // on secureSession and tlsProvider being set right after it.
        com.solraria.kaas.core.security.keys.di.SecureHolder.getMaterial().inject(instance);
    }
}
