/*
 * Static helper that routes a VaultManagerImpl through SecurityModule.provideCipher and throws if
 * the module returns null; with the module shown, the argument comes back unchanged as a
 * VaultManager.
 */
package com.solraria.kaas.core.security.keys.di.module;

import com.solraria.kaas.core.security.controller.VaultManager;
import com.solraria.kaas.core.security.controller.VaultManagerImpl;

import dagger.internal.Preconditions;

public final class CipherProvider {
    public static VaultManager provide(SecurityModule securityModule, VaultManagerImpl vaultManagerImpl) {
        VaultManager provideCipher = securityModule.provideCipher(vaultManagerImpl);
        Preconditions.checkNotNull(provideCipher, "Cannot return null from a non-@Nullable @Provides method");
        return provideCipher;
    }
}
