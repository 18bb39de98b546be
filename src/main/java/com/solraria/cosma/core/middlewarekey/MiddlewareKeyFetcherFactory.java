/*
 * Builds a new MiddlewareKeyFetcher from the given store, security controller, REST API and
 * context on each call; it sits in the same package because the fetcher's constructor is
 * package-private.
 */
package com.solraria.cosma.core.middlewarekey;

import android.content.Context;

import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;

import dagger.internal.Factory;

public final class MiddlewareKeyFetcherFactory {
    public static MiddlewareKeyFetcher create(
        SharedPreferencesStore sharedPreferencesStore,
        SecurityController securityController,
        RestApi api,
        Context context
    ) {
        return new MiddlewareKeyFetcher(sharedPreferencesStore, securityController, api, context);
    }
}
