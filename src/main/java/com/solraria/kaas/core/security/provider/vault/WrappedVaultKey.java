package com.solraria.kaas.core.security.provider.vault;

import com.solraria.kaas.core.security.Utils;

/**
 * A byte-array wrapper holding a primary and a secondary key that are
 * stored together with the vault key.
 */

public final class WrappedVaultKey extends VaultKeyMaterial {

	/**
	 * Only the two-array constructor sets these fields. The single-array constructor leaves them
	 * null and stores the bytes as material.
	 */
	private byte[] encryptedPrimary;
	private byte[] encryptedSecondary;

	/**
	 * Extended constructor for supplying primary and secondary keys
	 * @param encryptedPrimary primary key
	 * @param encryptedSecondary secondary key
	 */

	public WrappedVaultKey(final byte[] encryptedPrimary,
						   final byte[] encryptedSecondary) {
		super();

		this.encryptedPrimary = encryptedPrimary;
		this.encryptedSecondary = encryptedSecondary;
	}

	/** Constructor for supplying the wrapped AuthKey.
	 * @param material the wrapped AuthKey
	 */

	public WrappedVaultKey(final byte[] material) {
		super();

		setMaterial(material);
	}

	/**
	 * Packs both primary and secondary keys together in a
	 * blob ready to be persisted. The following structure is the output data format:
	 *
	 * 	0               1               2               3
	 * 0 0 1 2 3 4 5 6 7 8 9 1 1 2 3 4 5 6 7 8 9 2 1 2 3 4 5 6
	 *
	 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 * |primary length |secondary len  | primary (1st blob portion)    |
	 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+                               |
	 * |                               |                               |
	 * +                               +                               |
	 * |                               | secondary (2nd blob portion)  |
	 * +                               +                               |
	 * |                               |                               |
	 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 *
	 *   2 bytes          2 bytes              "primary length"
	 * @param primary wrapped primary key
	 * @param  secondary wrapped secondary key
	 * @return the packed keypair (primary + secondary)
	 */

	static byte[] packKeyPair(final byte[] primary,
							  final byte[] secondary) {
		// Layout is a 2-byte primary length, a 2-byte secondary length, the primary bytes, then
		// the secondary bytes. Two 256-byte halves give 4 + 256 + 256 = 516 bytes. Each length
		// must fit in two bytes.
		final byte[] packedData = new byte[primary.length + 4 + secondary.length];
		final byte[] primaryLen = Utils.intToByteArray(primary.length, 2);
		final byte[] secondaryLen = Utils.intToByteArray(secondary.length, 2);

		System.arraycopy(primaryLen, 0, packedData, 0, 2);
		System.arraycopy(secondaryLen, 0, packedData, 2, 2);
		System.arraycopy(primary, 0, packedData, 4, primary.length);
		System.arraycopy(secondary, 0, packedData, 4 + primary.length, secondary.length);

		return packedData;
	}

	/**
	 * Unpack the primary portion of the physically wrapped key data.
	 *
	 * @param wrappedKey the physically wrapped key
	 * @return unpacked primary key
	 */

	static byte[] unpackFirst(final byte[] wrappedKey) {
		final byte[] primaryLen = new byte[] { wrappedKey[0], wrappedKey[1] };
		final int primaryLenInt = Utils.byteArrayToInt(primaryLen);

		final byte[] primary = new byte[primaryLenInt];

		// The primary starts at offset 4, right after the header. Input shorter than 4 bytes, or
		// shorter than 4 plus the declared length, throws an index exception.
		System.arraycopy(wrappedKey, 4, primary, 0, primaryLenInt);

		return primary;
	}

	/**
	 * Unpack the secondary portion of the physically wrapped key data.
	 *
	 * @param wrappedKey the physically wrapped key
	 * @return unpacked secondary key
	 */

	static byte[] unpackSecond(final byte[] wrappedKey) {
		final byte[] secondaryLen = new byte[] { wrappedKey[2], wrappedKey[3] };
		final int secondaryLenInt = Utils.byteArrayToInt(secondaryLen);

		final byte[] secondary = new byte[secondaryLenInt];

		// The secondary is read backwards from the end, not from 4 + primary length, so the blob
		// must end exactly where the secondary ends. For the 516-byte example the copy starts at
		// 516 - 256 = 260, which equals 4 + 256.
		System.arraycopy(wrappedKey, wrappedKey.length - secondaryLenInt, secondary, 0, secondaryLenInt);

		return secondary;
	}

	/**
	 * Retrieves the secondary key.
	 * @return the secondary key
	 */

	public final byte[] getEncryptedSecondary() {
		// Returns the internal array itself, not a copy.
		return encryptedSecondary;
	}

	/**
	 * Retrieves the primary key.
	 * @return the primary key
	 */

	public final byte[] getEncryptedPrimary() {
		return encryptedPrimary;
	}
}
