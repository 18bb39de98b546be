package com.solraria.kaas.core.security.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * An ECC key pair as the native core builds it (jniGenerateEccKey): the raw private and public
 * key bytes, held as given.
 */
@Keep
public final class EccKeypair {

	@NonNull
	private final byte[] privateKey;
	@NonNull
	private final byte[] publicKey;

	@Keep
	public EccKeypair(@NonNull final byte[] privateKey, @NonNull final byte[] publicKey) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}

	@NonNull
	public byte[] getPrivateKey() {
		return privateKey;
	}

	@NonNull
	public byte[] getPublicKey() {
		return publicKey;
	}
}
