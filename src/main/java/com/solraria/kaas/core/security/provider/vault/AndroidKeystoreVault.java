/*
 * Keeps two RSA key pairs in the Android Keystore, one per AuthLevel alias; the OS_AUTHENTICATION
 * pair needs a lock-screen authentication within authValiditySeconds. setOsAuthentication goes
 * through getOrCreateKeyPair, which creates a pair when its alias is absent and regenerates it
 * once more if it still can't be read. unwrapKey splits a packed blob into two parts and feeds
 * each to reflectively found methods of the object getCipher() returns, after preparing that
 * object with the chosen private key. getState repeats the preparation step to probe whether the
 * current pair still works. Keystore failures become this package's unchecked exceptions, and
 * sneakyThrow passes everything else through unchanged.
 */
package com.solraria.kaas.core.security.provider.vault;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.SecurityException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * The main Vault implementation, which stores the vault key in the Android Keystore
 * managed by the OS. The Vault key can be authentication-protected if a Lock Screen
 * is present on the device.
 */

public final class AndroidKeystoreVault extends BaseVault {

	// table from which reflectively used names are decoded
	private static byte[] encodedStrings = {19, -65, 33, -33, -15, -5, -21, -1, -31, 11, -33, 64, -63, -25, -17, -1,
			-14, -5, 55, -31, -48, -17, -2, -7, -23, -3, -19, -5, 7, -25, -21, 31, -45, -15, 3, -21};

	/**
	 * Read by getState to decide which pair must exist and be probed; only setOsAuthentication
	 * sets it, so it starts false.
	 */
	private boolean osAuthEnabled;
	/**
	 * Used by createKeyPair only for the OS_AUTHENTICATION pair's validity window.
	 */
	private final int authValiditySeconds;

	/**
	 * Constructor with param for configuring the duration
	 * of user authentication validity.
	 *
	 * @param authValiditySeconds the number of seconds to keep authentication valid
	 */

	public AndroidKeystoreVault(final int authValiditySeconds) {
		super();

		this.authValiditySeconds = authValiditySeconds;
	}

	/**
	 * Decodes a string from the encoded table.
	 */

	private static String decode(final int offsetSeed,
								 final int valueSeed,
								 final byte lengthSeed) {
		// Each seed is subtracted from a constant to give the start index into encodedStrings, the
		// first character value and the output length; for example, a lengthSeed of 5 gives 14
		// characters.
		int index = 29 - offsetSeed;
		int value = 117 - valueSeed;
		final int length = 19 - lengthSeed;
		final byte[] table = encodedStrings;
		final byte[] chars = new byte[length];
		final int last = length - 1;
		int position;

		if (table == null) {
			value = index - last - 10;
			position = 0;
		} else {
			position = 0;
		}

		// Stores the current value, then derives the next one as the previous value minus the next
		// table entry minus 10. index is advanced before the read, so the first table byte used is
		// the one after the start index.
		while (true) {
			index++;
			chars[position] = (byte) value;
			final int next = position + 1;

			if (position == last) {
				// The (bytes, hibyte) String constructor with hibyte 0 maps each byte to the char
				// of its unsigned value.
				return new String(chars, 0);
			}

			value = value - table[index] - 10;
			position = next;
		}
	}

	@Override
	public final void setOsAuthentication(final boolean enabled) {
		// Recorded before any key work, so getState sees the new mode even if key creation below
		// throws.
		osAuthEnabled = enabled;

		if (enabled) {
			// Turning OS authentication off leaves any existing authentication pair in place; only
			// the flag changes.
			getOrCreateKeyPair(AuthLevel.OS_AUTHENTICATION);
		}

		// the no-authentication key pair is always created
		getOrCreateKeyPair(AuthLevel.NO_AUTHENTICATION);
	}

	/**
	 * A first null from getKeyPair (no certificate, or an unrecoverable entry) triggers one
	 * regeneration under the same alias; a second null ends in CorruptedKeystoreException.
	 */
	final KeyPair getOrCreateKeyPair(final AuthLevel mode) {
		if (!hasKeyAlias(mode)) {
			createKeyPair(mode, authValiditySeconds);
		}

		KeyPair keyPair = getKeyPair(mode);

		if (keyPair == null) {
			(new Object[1])[0] = mode.getAlias();
			createKeyPair(mode, authValiditySeconds);

			keyPair = getKeyPair(mode);
		}

		if (keyPair == null) {
			throw new CorruptedKeystoreException("Impossible to recover KeyPair");
		}

		return keyPair;
	}

	private static boolean hasKeyAlias(final AuthLevel mode) {
		try {
			final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

			// load(null) opens the AndroidKeyStore provider's store without reading any stream.
			keyStore.load(null);

			return keyStore.containsAlias(mode.getAlias());
		} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException ignore) {
			(new Object[1])[0] = mode.getAlias();
		}

		// Any failure to open or query the store reports the alias as absent, so the caller then
		// tries to generate a pair.
		return false;
	}

	private static void createKeyPair(final AuthLevel authMode,
									  final int authValiditySeconds) {
		// The provider stores the generated pair under the mode's alias; nothing is returned, so
		// callers read it back through getKeyPair.
		try {
			final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			final KeyPairGenerator generator = KeyPairGenerator
					.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

			final KeyGenParameterSpec.Builder builder =
					new KeyGenParameterSpec.Builder(authMode.getAlias(), KeyProperties.PURPOSE_ENCRYPT
							| KeyProperties.PURPOSE_DECRYPT
							| KeyProperties.PURPOSE_SIGN
							| KeyProperties.PURPOSE_VERIFY)
							.setKeySize(2048)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);

			if (AuthLevel.matches(AuthLevel.OS_AUTHENTICATION, authMode)) {
				// set user auth only for the sub keystores that need it
				builder.setUserAuthenticationRequired(true);
				// Every use of the private key then needs a lock-screen authentication within the
				// last authValiditySeconds seconds.
				builder.setUserAuthenticationValidityDurationSeconds(authValiditySeconds);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// allow keys to still be valid even if new biometrics have been added
				builder.setInvalidatedByBiometricEnrollment(false);
			}

			generator.initialize(builder.build());

			final KeyPair keyPair = generator.generateKeyPair();
			final KeyFactory factory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(),
					"AndroidKeyStore");
			final KeyInfo keyInfo =
					factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);

			if (keyInfo.isInsideSecureHardware()) {
				(new Object[1])[0] = authMode.getAlias();
			} else {
				(new Object[1])[0] = authMode.getAlias();
			}
		} catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException e) {
			(new Object[1])[0] = authMode.getAlias();
			// Store and generation failures become the unchecked SecurityException, with the
			// original kept as its cause.
			throw new SecurityException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new NoSecureLockScreenException(e.getMessage());
		}
	}

	@Override
	final KeyPair getKeyPair(final AuthLevel mode) {
		try {
			final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			// AndroidKeyStore entries take no password; the cast expects the alias to hold a
			// private key.
			final PrivateKey privateKey = (PrivateKey) keyStore.getKey(mode.getAlias(), null);
			final Certificate certificate = keyStore.getCertificate(mode.getAlias());

			if (certificate == null) {
				// the keypair was not yet created
				return null;
			}

			final PublicKey publicKey = certificate.getPublicKey();

			return new KeyPair(publicKey, privateKey);
		} catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
			(new Object[1])[0] = mode.getAlias();
			throw new SecurityException(e);
		} catch (UnrecoverableEntryException e) {
			(new Object[1])[0] = mode;
		}

		// Reached only after UnrecoverableEntryException. getOrCreateKeyPair treats this null as a
		// missing pair and regenerates it; unwrapKey turns it into a SecurityException.
		return null;
	}

	@Override
	final WrappedVaultKey unwrapKey(final byte[] wrappedKey,
									final boolean isAuthRequired) {
		try {
			final Class<?> byteArrayType = byte[].class;
			// isAuthRequired selects which alias's pair is used for the whole unwrap.
			final AuthLevel mode = isAuthRequired ? AuthLevel.OS_AUTHENTICATION : AuthLevel.NO_AUTHENTICATION;

			try {
				final KeyPair keyPair = getKeyPair(mode);

				if (keyPair == null) {
					throw new SecurityException("Could not use Vault Key");
				}

				// Locks the object getCipher() returns, as getState does, so threads that get the
				// same object can't interleave the preparation step with the two processing calls.
				synchronized (getCipher()) {
					final Cipher cipher = getCipher();
					final PrivateKey privateKey = keyPair.getPrivate();

					try {
						final Object[] args = new Object[2];
						args[1] = privateKey;
						args[0] = 2;
						// Reflectively calls an (int, Key) method on the cipher object with 2 and
						// the private key; both names come from decode.
						Class.forName(decode((byte) -encodedStrings[24], (byte) encodedStrings[9], (byte) (encodedStrings[7] + 1)))
								.getMethod(decode(26, (byte) (encodedStrings[9] + 1), (byte) -encodedStrings[4]), int.class, Key.class)
								.invoke(cipher, args);
					} catch (Throwable e) {
						// Method.invoke wraps failures of the called method in
						// InvocationTargetException. Rethrowing its cause lets keystore exceptions
						// reach the catch clauses below; lookup failures without a cause are
						// rethrown as they are.
						final Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}

					// The blob holds a 2-byte primary length, a 2-byte secondary length, the
					// primary from offset 4 and the secondary as its last bytes. For example,
					// lengths 256 and 256 in a 516-byte blob select bytes 4–259 and 260–515.
					final byte[] encryptedPrimary = WrappedVaultKey.unpackFirst(wrappedKey);
					final byte[] encryptedSecondary = WrappedVaultKey.unpackSecond(wrappedKey);

					// Each part goes through a one-argument byte[] method of the object
					// getCipher() returns, and the two results become the returned key's primary
					// and secondary.
					final Cipher primaryCipher = getCipher();
					byte[] primaryDec;

					try {
						final Object[] args = { encryptedPrimary };
						final Class<?> cipherClass = Class.forName(decode((byte) -encodedStrings[24], (byte) encodedStrings[9], (byte) (encodedStrings[7] + 1)));
						final byte offsetSeed = (byte) (encodedStrings[7] + 1);
						final byte valueSeed = (byte) -encodedStrings[14];
						primaryDec = (byte[]) cipherClass.getMethod(decode(offsetSeed, valueSeed, (byte) (valueSeed - 5)), byteArrayType)
								.invoke(primaryCipher, args);
					} catch (Throwable e) {
						final Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}

					final Cipher secondaryCipher = getCipher();
					byte[] secondaryDec;

					try {
						final Object[] args = { encryptedSecondary };
						final Class<?> cipherClass = Class.forName(decode((byte) -encodedStrings[24], (byte) encodedStrings[9], (byte) (encodedStrings[7] + 1)));
						final byte offsetSeed = (byte) (encodedStrings[7] + 1);
						final byte valueSeed = (byte) -encodedStrings[14];
						secondaryDec = (byte[]) cipherClass.getMethod(decode(offsetSeed, valueSeed, (byte) (valueSeed - 5)), byteArrayType)
								.invoke(secondaryCipher, args);
					} catch (Throwable e) {
						final Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}

					return new WrappedVaultKey(primaryDec, secondaryDec);

				}
			} catch (UserNotAuthenticatedException e) {
				// Caught ahead of the GeneralSecurityException clause because the platform
				// exception is a subclass of it; the original is kept as the cause.
				throw new com.solraria.kaas.core.security.exception
						.UserNotAuthenticatedException(e.getMessage(), e);
			} catch (IllegalBlockSizeException | BadPaddingException e) {
				// A processing failure caused by missing recent authentication is reported as
				// such; any other block-size or padding failure is treated as a corrupted
				// keystore.
				if (e.getCause() instanceof UserNotAuthenticatedException) {
					throw new com.solraria.kaas.core.security.exception
							.UserNotAuthenticatedException("User has not been authenticated recently enough", e);
				}

				throw new CorruptedKeystoreException("Impossible to extract Vault key", e);
			} catch (GeneralSecurityException e) {
				(new Object[1])[0] = mode.getAlias();

				// Every remaining GeneralSecurityException, such as an InvalidKeyException from
				// the preparation step, is also reported as UserNotAuthenticatedException.
				throw new com.solraria.kaas.core.security.exception
						.UserNotAuthenticatedException("Error when trying to unwrap KeyPair", e);
			}
		} catch (Throwable thrown) {
			// Rethrows everything unchanged, including the exceptions built above; sneakyThrow
			// lets checked ones such as ClassNotFoundException escape without a throws clause.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final Vault.VaultState getState() {
		try {
			try {
				// Both lookups run whatever the mode is; a SecurityException from getKeyPair
				// escapes through the outer catch.
				final KeyPair authKeyPair = getKeyPair(AuthLevel.OS_AUTHENTICATION);
				final KeyPair noAuthKeyPair = getKeyPair(AuthLevel.NO_AUTHENTICATION);

				// A missing pair for both modes, or a missing authentication pair while OS
				// authentication is enabled, counts as corrupted here.
				if ((noAuthKeyPair == null && authKeyPair == null) || (osAuthEnabled && authKeyPair == null)) {
					return Vault.VaultState.CORRUPTED;
				}

				synchronized (getCipher()) {
					// Only the pair matching osAuthEnabled is tested. A missing recent user
					// authentication yields VALID, any other InvalidKeyException while preparing
					// the cipher yields CORRUPTED, and other throwables propagate.
					if (!osAuthEnabled && noAuthKeyPair != null) {
						final Cipher cipher = getCipher();
						final PrivateKey privateKey = noAuthKeyPair.getPrivate();

						try {
							final Object[] args = new Object[2];
							args[1] = privateKey;
							args[0] = 2;
							// The same reflective (int, Key) call with 2 as in unwrapKey, made
							// here only to see whether the key can still be used.
							Class.forName(decode((byte) -encodedStrings[24], (byte) encodedStrings[9], (byte) (encodedStrings[7] + 1)))
									.getMethod(decode(26, (byte) (encodedStrings[9] + 1), (byte) -encodedStrings[4]), int.class, Key.class)
									.invoke(cipher, args);
						} catch (Throwable e) {
							// Unwrapping the cause lets InvalidKeyException and its
							// UserNotAuthenticatedException subclass reach the catch clauses
							// below.
							final Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
					}

					if (osAuthEnabled && authKeyPair != null) {
						final Cipher cipher = getCipher();
						final PrivateKey privateKey = authKeyPair.getPrivate();

						try {
							final Object[] args = new Object[2];
							args[1] = privateKey;
							args[0] = 2;
							Class.forName(decode((byte) -encodedStrings[24], (byte) encodedStrings[9], (byte) (encodedStrings[7] + 1)))
									.getMethod(decode(26, (byte) (encodedStrings[9] + 1), (byte) -encodedStrings[4]), int.class, Key.class)
									.invoke(cipher, args);
						} catch (Throwable e) {
							final Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
					}

					// Also reached when neither probe ran; for example, osAuthEnabled false with
					// only the authentication pair present.
					return Vault.VaultState.VALID;
				}
			} catch (final UserNotAuthenticatedException e) {
				// Listed before InvalidKeyException, its superclass, so an expired authentication
				// counts as VALID rather than CORRUPTED.
				return Vault.VaultState.VALID;
			} catch (final InvalidKeyException e) {
				(new Object[1])[0] = Vault.VaultState.CORRUPTED;

				return Vault.VaultState.CORRUPTED;
			}
		} catch (Throwable thrown) {
			// Other failures, such as a SecurityException from getKeyPair or a reflective lookup
			// error, escape unchanged.
			throw sneakyThrow(thrown);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast targets an erased type parameter, so no check happens at runtime and the
		// original throwable is thrown. The RuntimeException return type only lets callers write
		// throw sneakyThrow(...) so the compiler sees the path end.
		throw (T) thrown;
	}
}
