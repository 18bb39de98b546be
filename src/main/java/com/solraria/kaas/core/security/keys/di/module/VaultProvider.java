/*
 * Factory that asks SecurityModule.provideVault for a Vault on each get call and throws if the
 * result is null; the module picks the vault type by API level, and SecureComponent caches the
 * first result.
 */
package com.solraria.kaas.core.security.keys.di.module;

import com.solraria.kaas.core.security.provider.vault.Vault;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VaultProvider implements Factory {
    private final SecurityModule module;

    private VaultProvider(SecurityModule securityModule) {
        module = securityModule;
    }

    public static VaultProvider create(SecurityModule securityModule) {
        return new VaultProvider(securityModule);
    }

    @Override
    public final Object get() {
        Vault provideVault = module.provideVault();
        Preconditions.checkNotNull(provideVault, "Cannot return null from a non-@Nullable @Provides method");
        return (Vault) provideVault;
    }
}
