/*
 * Contract for running a DESFire authentication over a given communication channel, emitting one
 * resulting state, and for releasing what that run set up through close.
 */
package com.solraria.kaas.core.security.desfire.auth;

import androidx.annotation.NonNull;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;

import io.reactivex.Single;

public interface DesfireAuthenticator {

    @NonNull
    Single<DesfireAuthenticationState> authenticate(
            @NonNull final byte[] ecuPublicKey,
            @NonNull final byte[] certSignature,
            @NonNull final byte[] certSigPubKey,
            @NonNull final DesfireCommunication communication
    );

    void close();
}
