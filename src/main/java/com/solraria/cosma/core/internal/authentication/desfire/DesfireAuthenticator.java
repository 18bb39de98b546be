/*
 * Turns a key chosen by the selector into a DESFire authentication result. The selector's snapshot
 * comes first, then an optional payload for the key's slot, then the security controller runs the
 * exchange over the channel wrapped in an adapter. Each step is chained with flatMap, so each
 * later step starts only after the one before succeeds, and an error in any step ends the Single
 * as an error rather than as a state.
 */
package com.solraria.cosma.core.internal.authentication.desfire;

import android.content.Context;

import com.solraria.cosma.communication.authentication.AuthenticationController.AuthenticationState;
import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.core.external.DesfirePayloadBuilder;
import com.solraria.cosma.core.internal.authentication.VirtualKeySelector;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;

/**
 * Authenticates over DESFire (NFC) with the key chosen by the selector. A key that authenticated
 * is remembered in the cache until the next TLS pairing.
 */
public class DesfireAuthenticator {
    private final VirtualKeyCache virtualKeyCache;

    public DesfireAuthenticator(VirtualKeyCache virtualKeyCache) {
        this.virtualKeyCache = virtualKeyCache;
    }

    public Single<AuthenticationState> authenticate(Context context, VirtualKeySelector selector,
            SecurityController securityController, CommunicationChannel channel,
            List<VirtualKeyPrivate> virtualKeys, DesfirePayloadBuilder payloadBuilder) {
        return selector.selectForAuthentication(virtualKeys).flatMap(snapshot -> {
            VirtualKeyPrivate key = snapshot.getFallbackKey();
            // Only the snapshot's fallback key is used; when it is null, no payload is built and
            // nothing is sent.
            if (key == null) {
                return Single.just(AuthenticationState.ERROR_VK_NOT_PRESENT);
            }
            Single<byte[]> firstKeyBytes = payloadBuilder == null
                    ? Single.just(new byte[0])
                    : payloadBuilder.buildMessage(context, key.getSlotId());
            // The payload is capped at eight bytes: a 12-byte message passes its bytes 0 to 7,
            // while a message of eight bytes or fewer, including the empty one, passes as it is.
            return firstKeyBytes.flatMap(message -> securityController.startDesfireAuthentication(
                    new DesfireCommunicationAdapter(channel), key,
                    message.length > 8 ? Arrays.copyOf(message, 8) : message))
                    .map(state -> onAuthenticated(key, state));
        });
    }

    private AuthenticationState onAuthenticated(VirtualKeyPrivate key, DesfireAuthenticationState state) {
        // A failed state returns ERROR_UNKNOWN without touching the cache, so only keys that
        // authenticated are added.
        if (!state.isSuccessful()) {
            return AuthenticationState.ERROR_UNKNOWN;
        }
        virtualKeyCache.add(key);
        return AuthenticationState.SUCCESSFUL;
    }
}
