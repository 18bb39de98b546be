package com.solraria.kaas.core.security.provider.vault;

/**
 * Used as a wrapper for AuthKey byte-array data. This object
 * offers the possibility to set both AuthKeys in the same container
 * in order to better support wrapping and unwrapping of keys in
 * the Vault.
 */

public abstract class VaultKeyMaterial {

	/**
	 * Holds the caller's array by reference. setMaterial and getMaterial neither copy nor check
	 * for null, so changes to the array show through.
	 */
	protected byte[] material;

	/**
	 * Sets the inner byte-array representing an AuthKey.
	 * @param material the AuthKey
	 */

	public final void setMaterial(final byte[] material) {
		this.material = material;
	}

	/**
	 * Retrieves the inner byte-array representing an AuthKey.
	 * @return the AuthKey
	 */

	public final byte[] getMaterial() {
		return material;
	}
}
