/*
 * Supplies key pairs and vault settings: getKeyPair picks the OS- or app-protected slot and reads
 * any stored Base64 key from the CipherEngine. A stored key is decoded and wrapped through the
 * Vault; otherwise the security core makes a new ECC pair, which is passed to the Vault and saved
 * as Base64. Each result becomes KeyMaterial built from a WrappedVaultKey's encrypted parts.
 */
package com.solraria.kaas.core.security.controller;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.storage.CipherEngine;
import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.keys.KeyMaterial;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.core.security.provider.vault.VaultKeyMaterial;
import com.solraria.kaas.core.security.provider.vault.WrappedVaultKey;

import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.concurrent.TimeUnit;

/**
 * Rx-based {@link VaultManager} backed by a {@link Vault}, a key store and the security core.
 */
public final class VaultManagerImpl implements VaultManager {

    private final Vault vault;
    private final CipherEngine keyStore;
    private final SecurityCoreAsync cryptoCore;
    /**
     * Seconds getKeyPair waits before loading or creating the key; 0 means no wait, and a new
     * value only affects later calls.
     */
    private int keyStoreDuration = 0;

    /**
     * Creates a new instance of the manager using the given backends.
     */
    public VaultManagerImpl(final Vault vaultCore, final CipherEngine keyCore, final SecurityCoreAsync cryptoCore) {
        this.vault = vaultCore;
        this.keyStore = keyCore;
        this.cryptoCore = cryptoCore;
    }

    /**
     * The cast expects a WrappedVaultKey; any other type fails the Single with a
     * ClassCastException.
     */
    private static KeyMaterial toKeyHolder(final VaultKeyMaterial material) {
        final WrappedVaultKey vaultKey = (WrappedVaultKey) material;
        return new KeyMaterial(vaultKey.getEncryptedPrimary(), vaultKey.getEncryptedSecondary());
    }

    private static WrappedVaultKey toVaultKey(final EccKeypair pair) {
        return new WrappedVaultKey(pair.getPrivateKey(), pair.getPublicKey());
    }

    private VaultKeyMaterial createVaultKey(final boolean osAuth, final WrappedVaultKey material) {
        return vault.wrapVaultKey(material, osAuth);
    }

    private SingleSource<VaultKeyMaterial> loadOrCreateKey(final boolean osAuth, final CipherEngine.AuthMode authMode, final String key) {
        // TextUtils.isEmpty treats both null and an empty string as no stored key, so either one
        // leads to generating a new pair.
        if (TextUtils.isEmpty(key)) {
            // No key material found -- create new one.
            return cryptoCore.getEccKeypairAsync()
                    .map(VaultManagerImpl::toVaultKey)
                    .map(material -> persistKey(osAuth, material))
                    .doOnSuccess(material -> saveKey(authMode, material));
        } else {
            // Key found -- use existing one.
            return Single.create((SingleEmitter<WrappedVaultKey> emitter) -> loadKeyFromBase64(key, emitter))
                    .map(material -> createVaultKey(osAuth, material));
        }
    }

    /**
     * Saves under the slot given by authMode, in the Base64 form that loadKeyFromBase64 decodes.
     */
    private void saveKey(final CipherEngine.AuthMode authMode, final VaultKeyMaterial material) {
        final String encoded = Base64.encodeToString(material.getMaterial(), Base64.DEFAULT);
        keyStore.saveKey(authMode, encoded);
    }

    /**
     * If Base64.decode throws IllegalArgumentException on bad input, Single.create passes it on as
     * the Single's error.
     */
    private static void loadKeyFromBase64(final String key, final SingleEmitter<WrappedVaultKey> subscriber) {
        final byte[] material = Base64.decode(key, Base64.DEFAULT);
        subscriber.onSuccess(new WrappedVaultKey(material));
    }

    private void applyVaultState(final boolean enabled, final SingleEmitter<Boolean> subscriber) {
        vault.setOsAuthentication(enabled);
        subscriber.onSuccess(true);
    }

    /**
     * Returns the object it was given, so saveKey and toKeyHolder see the WrappedVaultKey built by
     * toVaultKey.
     */
    private VaultKeyMaterial persistKey(final boolean osAuth, final WrappedVaultKey material) {
        vault.unwrapVaultKey(material, osAuth);
        return material;
    }

    @Override
    public final Single<Boolean> setVaultEnabled(final boolean enabled) {
        return Single.create((SingleEmitter<Boolean> emitter) -> applyVaultState(enabled, emitter))
            .subscribeOn(Schedulers.computation());
    }

    @Override
    public final void setKeyStoreDuration(final int keyStoreDuration)
    {
        this.keyStoreDuration = keyStoreDuration;
    }

    @Override
    public final Single<Vault.VaultState> getVaultState() {
        return Single.just(this.vault.getState());
    }

    @Override
    public final Single<KeyMaterial> getKeyPair(final boolean osAuthentication) {
        // The same mode later picks where a newly created key is saved.
        final CipherEngine.AuthMode mode = osAuthentication ? CipherEngine.AuthMode.OS_PROTECTED : CipherEngine.AuthMode.APP_PROTECTED;

        // fetchKey runs when getKeyPair is called, because Single.just takes a ready value; only
        // the steps after it wait for subscription, and the delay moves them onto RxJava's
        // computation scheduler.
        return Single.just(keyStore.fetchKey(mode))
                // Wait the configured key store duration.
                .delay(keyStoreDuration, TimeUnit.SECONDS)
                // Load the stored key or create a new one.
                .flatMap((String v) -> loadOrCreateKey(osAuthentication, mode, v))
                .map(VaultManagerImpl::toKeyHolder);
    }

    @Override
    public final void resetVault() {
        this.keyStore.clear();
        this.vault.reset();
    }
}
