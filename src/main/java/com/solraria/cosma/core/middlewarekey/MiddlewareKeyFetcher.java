/*
 * Downloads the middleware public key, verifies its signature against the app's signing hash, and
 * keeps it in shared preferences only when verification passes. fetchKey zips the REST response
 * with the app signature into a pair, verifySignature decodes the three Base64 values and passes
 * them to verifyData, toPair repacks the outcome as (valid flag, key string), and storeKey saves
 * the key and emits the flag. getStoredKey reads the saved value back lazily on each subscription.
 */
package com.solraria.cosma.core.middlewarekey;

import android.content.Context;
import android.util.Base64;

import androidx.core.util.Pair;

import com.solraria.cosma.core.internal.util.ContextSecurityHelper;
import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.SingleSource;
import io.reactivex.Single;

public final class MiddlewareKeyFetcher {
    private final SharedPreferencesStore storage;
    private final SecurityController securityController;
    private final RestApi api;
    private final Context context;

    MiddlewareKeyFetcher(SharedPreferencesStore storage,
            SecurityController securityController,
            RestApi api,
            Context context) {
        this.storage = storage;
        this.securityController = securityController;
        this.api = api;
        this.context = context;
    }

    public final Single<Boolean> fetchKey() {
        return api.getMiddlewarePublicKey()
                .zipWith(ContextSecurityHelper.getAppSignature(context),
                        (GetMiddlewarePublicKeyJsonResponse response, String hash) -> new Pair<>(response, hash))
                .flatMap(this::verifySignature)
                .map(this::storeKey);
    }

    private SingleSource<Pair> verifySignature(Pair<GetMiddlewarePublicKeyJsonResponse, String> p) {
        GetMiddlewarePublicKeyJsonResponse response = p.first;
        String hash = p.second;
        return securityController.verifyData(
                Base64.decode(hash, Base64.DEFAULT),
                Base64.decode(response.getPublicKey(), Base64.DEFAULT),
                Base64.decode(response.getPublicKeySignature(), Base64.DEFAULT)
        ).map(signatureValid -> toPair(response, signatureValid));
    }

    private static Pair toPair(GetMiddlewarePublicKeyJsonResponse response, Boolean valid) {
        return new Pair<>(valid, response.getPublicKey());
    }

    private Boolean storeKey(Pair p) {
        Boolean valid = (Boolean) p.first;

        // A false result skips the write, so a key saved by an earlier successful fetch stays in
        // place.
        if (valid) {
            storage.setStringValue(SharedPreferencesStore.PreferenceKey.MIDDLEWARE_PUBLIC, (String) p.second);
        }

        return ((Boolean) p.first);
    }

    public final Single<String> getStoredKey() {
        return Single.fromCallable(this::readStoredKey);
    }

    /**
     * The null default is returned when no key was saved; Single.fromCallable then signals an
     * error instead of emitting null.
     */
    private String readStoredKey() {
        return storage.getStringValue(
                SharedPreferencesStore.PreferenceKey.MIDDLEWARE_PUBLIC,
                null);
    }
}
