package com.solraria.kaas.core.security.controller;

import com.solraria.kaas.core.security.keys.KeyMaterial;
import com.solraria.kaas.core.security.provider.vault.Vault;

import io.reactivex.Single;

/**
 * Interface representing the entry point for the vault manager subsystem.
 */
public interface VaultManager {

    /**
     * Enables or disables OS authentication for the vault.
     *
     * @param enabled True when vault mechanism should be enabled.
     *
     * @return Asynchronous task handle to observe the result.
     */
    Single<Boolean> setVaultEnabled(final boolean enabled);

    /**
     * Sets the delay applied before the key pair is fetched.
     *
     * @param duration Delay in seconds.
     */
    void setKeyStoreDuration(final int duration);

    /**
     * Returns the state of the vault.
     *
     * @return {@link Vault.VaultState} of the vault manager.
     */
    Single<Vault.VaultState> getVaultState();

    /**
     * Obtain the key-pair for the system. A stored key is loaded, otherwise a new one is generated and stored.
     *
     * @param osAuthentication If true the OS protected key is used, otherwise the APP protected key
     *
     * @return Task handle for the current operation.
     */
    Single<KeyMaterial> getKeyPair(final boolean osAuthentication);

    /**
     * Removes the key and the vault data.
     */
    void resetVault();
}
