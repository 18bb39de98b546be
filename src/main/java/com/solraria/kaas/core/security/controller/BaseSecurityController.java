/*
 * Reads the master public key from a fixed-name app file and returns it as a Single, so package
 * subclasses share one getMasterPublicKey; the file is read again on every subscription.
 */
package com.solraria.kaas.core.security.controller;

import android.content.Context;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.Utils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;
import java.security.KeyStoreException;

/**
 * Abstract parent class for SecurityController implementations.
 */
public abstract class BaseSecurityController implements SecurityController {

    private Context context;

    /**
     * Internal constructor.
     *
     * @param context Android app package context.
     */
    BaseSecurityController(final Context context) {
        this.context = context;
    }

    /**
     * Emits exactly one outcome: the trimmed key, or a KeyStoreException when the file is missing,
     * unreadable, null or empty.
     */
    private void readMasterKey(final SingleEmitter<String> subscriber) {
        try {
            final String key = Utils.getStringFromFile(this.context, "public_key_otakeys");

            if (key == null || key.isEmpty()) {
                subscriber.onError(new KeyStoreException(String.format("%s file is empty", "public_key_otakeys")));

                return;
            }

            // Trimming drops surrounding whitespace such as a trailing newline; a file of only
            // whitespace passes the empty check and yields an empty string.
            subscriber.onSuccess(key.trim());
        }
        catch (final IOException exception) {
            subscriber.onError(new KeyStoreException(String.format("No %s file found, %s", "public_key_otakeys", exception.getMessage())));
        }
    }

    @Override
    public Single<String> getMasterPublicKey() {
        return Single.create(this::readMasterKey);
    }
}
