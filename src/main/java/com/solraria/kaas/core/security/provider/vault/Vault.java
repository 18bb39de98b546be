package com.solraria.kaas.core.security.provider.vault;

import androidx.annotation.Keep;

/**
 * In AndroidKeystoreVault, isAuthRequired selects which of two key pairs does the work, so
 * unwrapping must pass the same flag as wrapping.
 */
public interface Vault {

	/**
	 * In AndroidKeystoreVault, enabling also creates the authenticated key pair; the
	 * unauthenticated pair is created either way.
	 */
	void setOsAuthentication(boolean enabled);

	/**
	 * Simply ensures that any key-based operations done on vault or underlying Keystore
	 * are still valid and safe.
	 *
	 * @return a valid or corrupted vault state
	 */

	VaultState getState();

	/**
	 * Wraps the supplied AuthKey using the vault key.
	 * @param key the AuthKey to wrap
	 * @param isAuthRequired whether user needs to authenticate to perform key operation
	 * @return the wrapped AuthKey
	 */

	VaultKeyMaterial wrapVaultKey(VaultKeyMaterial key, boolean isAuthRequired);

	/**
	 * Resets the vault.
	 */
	void reset();

	/**
	 * Retrieves the original AuthKey from the wrapped value.
	 * @param wrappedKey the wrapped AuthKey
	 * @param isAuthRequired whether user needs to authenticate to perform key operation
	 * @return the unwrapped AuthKey
	 */

	VaultKeyMaterial unwrapVaultKey(VaultKeyMaterial wrappedKey, boolean isAuthRequired);

	/**
	 * Simple wrapper for the status of the vault.
	 */
	@Keep
	enum VaultState {
		VALID,
		CORRUPTED;

		/**
		 * Checks whether the vault state is valid.
		 * @return true if Vault is VALID
		 */

		public final boolean isValid() {
			// Enum constants are singletons, so this equals is identity. CORRUPTED is the only
			// other value.
			return this.equals(VALID);
		}
	}
}
