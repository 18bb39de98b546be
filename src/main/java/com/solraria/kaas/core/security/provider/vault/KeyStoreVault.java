/*
 * Backs the vault with RSA key pairs kept in the Android key store, one per AuthLevel alias,
 * generating a pair on first use and reading it back on each request. unwrapKey is the counterpart
 * of the base class's wrapKey: it initializes the shared cipher from BaseVault in decrypt mode
 * with the private key and runs both packed parts through it. setOsAuthentication records whether
 * the passcode level is in use, and getState reads that flag to pick which key to test. The
 * init-then-use sequences in this class hold the cipher's lock, because getCipher hands out one
 * object for the whole instance.
 */
package com.solraria.kaas.core.security.provider.vault;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.SecurityException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.security.auth.x500.X500Principal;

/**
 * Variant of {@link BaseVault} bound to a hardware key store.
 */
public final class KeyStoreVault extends BaseVault {

    // Encoded table from which the reflective class and method names are rebuilt
    private static byte[] encoded = {127, -90, -105, -93, 15, 5, 21, 1, 31, -11, 33, -64, 63, 25, 17, 1, 14, 5, -55, 31, 48,
            17, 2, 7, 23, 3, 19, 5, -7, 25, 21, -31, 45, 15, -3, 21};

    /**
     * Passed to the key pair spec builder when a new pair is generated.
     */
    private final Context context;
    /**
     * Set by setOsAuthentication and read by getState; false until that method is called, so
     * getState then tests only the no-authentication key.
     */
    private boolean osAuthEnabled;

    public KeyStoreVault(Context context) {
        this.context = context;
    }

    // Rebuilds a string from the encoded table
    private static String decode(byte indexSeed, short lengthSeed, int charSeed) {
        int index = indexSeed + 4;
        byte[] data = encoded;
        int length = 19 - lengthSeed;
        int current = charSeed + 100;
        // A lengthSeed of 19 gives an empty array and fails on out[0]; above 19 the allocation
        // itself fails.
        byte[] out = new byte[length];
        int pos = 0;
        if (data == null) {
            current = current + index - 10;
        }
        while (true) {
            index++;
            int next = pos + 1;
            out[pos] = (byte) current;
            // next counts characters written, so the loop ends after exactly length characters.
            if (next == length) {
                return new String(out, 0);
            }
            current = current + data[index] - 10;
            pos = next;
        }
    }

    /**
     * Selects the key pair by the passcode flag, splits the packed input into its two parts, and
     * runs each through the cipher in decrypt mode with the private key; the two results, in the
     * same order, become a new WrappedVaultKey.
     */
    @Override
    final WrappedVaultKey unwrapKey(byte[] wrapped, boolean usePasscode) {
        try {
            AuthLevel authLevel = usePasscode ? AuthLevel.OS_AUTHENTICATION : AuthLevel.NO_AUTHENTICATION;
            try {
                KeyPair keyPair = getKeyPair(authLevel);
                if (keyPair == null) {
                    throw new SecurityException("Could not use Vault Key");
                }

                byte[] encryptedPrimary;
                byte[] encryptedSecondary;
                // Holding the cipher's lock keeps another unwrapKey or getState on this instance
                // from re-initializing the shared cipher between the init call and the two
                // byte-array calls below.
                synchronized (getCipher()) {
                    Cipher initCipher = getCipher();
                    PrivateKey privateKey = keyPair.getPrivate();
                    // Target exceptions come back wrapped by Method.invoke, so the cause is
                    // rethrown for the typed catches below; a missing class or method has no cause
                    // and propagates unchanged.
                    try {
                        byte classSeed = encoded[22];
                        byte classLength = (byte) (classSeed - 2);
                        Class.forName(decode(classSeed, classLength, (byte) (classLength | 6)))
                                .getMethod(decode((byte) -encoded[7], encoded[4], encoded[5]), int.class, Key.class)
                                .invoke(initCipher, Cipher.DECRYPT_MODE, privateKey);
                    } catch (Throwable reflectionError) {
                        Throwable cause = reflectionError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw reflectionError;
                    }

                    byte[] encryptedPrimaryDec = WrappedVaultKey.unpackFirst(wrapped);
                    byte[] encryptedSecondaryDec = WrappedVaultKey.unpackSecond(wrapped);

                    Cipher primaryCipher = getCipher();
                    try {
                        byte classSeed = encoded[22];
                        byte classLength = (byte) (classSeed - 2);
                        Class<?> cipherClass = Class.forName(decode(classSeed, classLength, (byte) (classLength | 6)));
                        byte methodSeed = encoded[13];
                        encryptedPrimary = (byte[]) cipherClass
                                .getMethod(decode(methodSeed, (byte) (methodSeed >>> 1), (byte) (encoded[7] - 1)), byte[].class)
                                .invoke(primaryCipher, encryptedPrimaryDec);
                    } catch (Throwable reflectionError) {
                        Throwable cause = reflectionError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw reflectionError;
                    }

                    Cipher secondaryCipher = getCipher();
                    try {
                        byte classSeed = encoded[22];
                        byte classLength = (byte) (classSeed - 2);
                        Class<?> cipherClass = Class.forName(decode(classSeed, classLength, (byte) (classLength | 6)));
                        byte methodSeed = encoded[13];
                        encryptedSecondary = (byte[]) cipherClass
                                .getMethod(decode(methodSeed, (byte) (methodSeed >>> 1), (byte) (encoded[7] - 1)), byte[].class)
                                .invoke(secondaryCipher, encryptedSecondaryDec);
                    } catch (Throwable reflectionError) {
                        Throwable cause = reflectionError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw reflectionError;
                    }
                }

                return new WrappedVaultKey(encryptedPrimary, encryptedSecondary);
            } catch (BadPaddingException e) {
                // Bad padding is reported as a corrupted key store, kept apart from the key and
                // block-size errors, which become a plain SecurityException.
                throw new CorruptedKeystoreException("Impossible to extract Vault key", e);
            } catch (InvalidKeyException | IllegalBlockSizeException e) {
                throw new SecurityException(e);
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave undeclared through the unchecked rethrow helper below.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Always goes through the key store and may generate a pair, so any call that needs a key can
     * create one.
     */
    @Override
    final KeyPair getKeyPair(AuthLevel authLevel) {
        return loadOrCreateKeyPair(authLevel);
    }

    @Override
    public final void setOsAuthentication(boolean usePasscode) {
        osAuthEnabled = usePasscode;
        if (usePasscode) {
            loadOrCreateKeyPair(AuthLevel.OS_AUTHENTICATION);
        }
        loadOrCreateKeyPair(AuthLevel.NO_AUTHENTICATION);
    }

    /**
     * Looks up the alias for authLevel and, when it is absent, generates a 2048-bit RSA pair under
     * it. The pair has subject CN= plus the alias, serial number one, and validity from now to 100
     * years ahead. The pair is then read back from the store, with the public key taken from its
     * certificate.
     */
    final KeyPair loadOrCreateKeyPair(AuthLevel authLevel) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (!keyStore.containsAlias(authLevel.getAlias())) {
                try {
                    KeyStore.getInstance("AndroidKeyStore").load(null);

                    // Creating the KeyPair
                    Calendar start = new GregorianCalendar();
                    Calendar end = new GregorianCalendar();
                    end.add(Calendar.YEAR, 100);
                    KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(authLevel.getAlias())
                            .setSubject(new X500Principal("CN=" + authLevel.getAlias()))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setKeySize(2048)
                            .setEndDate(end.getTime());

                    // Only the passcode level asks for encryption-required keys, which Android
                    // ties to a secure device lock screen.
                    if (AuthLevel.matches(AuthLevel.OS_AUTHENTICATION, authLevel)) {
                        builder.setEncryptionRequired();
                    }
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    keyPairGenerator.initialize(builder.build());
                    keyPairGenerator.generateKeyPair();
                } catch (IllegalStateException e) {
                    // Fail here if the lock screen is not secure
                    throw new NoSecureLockScreenException(e.getMessage());
                } catch (IOException | CertificateException | NoSuchAlgorithmException |
                         InvalidAlgorithmParameterException | NoSuchProviderException |
                         KeyStoreException e) {
                    (new Object[1])[0] = authLevel.getAlias();
                    throw new SecurityException(e);
                }
            }

            // The cast assumes the alias holds a private key entry, which is the kind of entry the
            // generation above stores.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(authLevel.getAlias(), null);
            return new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException |
                 IOException | UnrecoverableEntryException e) {
            (new Object[1])[0] = authLevel.getAlias();
            throw new SecurityException(e);
        }
    }

    /**
     * Returns VALID when the key pair for the active level can initialize the cipher for
     * decryption. Returns CORRUPTED when both pairs are null or that init raises
     * InvalidKeyException; any other failure is rethrown. Because getKeyPair creates missing
     * pairs, this check may generate keys as a side effect.
     */
    @Override
    public final Vault.VaultState getState() {
        try {
            try {
                // The passcode pair is fetched only when OS authentication is on, so with the flag
                // off it is neither loaded nor created.
                KeyPair passcodeKey = osAuthEnabled ? getKeyPair(AuthLevel.OS_AUTHENTICATION) : null;
                KeyPair standardKey = getKeyPair(AuthLevel.NO_AUTHENTICATION);
                if (standardKey == null && passcodeKey == null) {
                    return Vault.VaultState.CORRUPTED;
                }

                // The two conditions below exclude each other on osAuthEnabled, so at most one key
                // is tested, under the same lock unwrapKey uses.
                synchronized (getCipher()) {
                    if (!osAuthEnabled && standardKey != null) {
                        Cipher initCipher = getCipher();
                        PrivateKey privateKey = standardKey.getPrivate();
                        try {
                            byte classSeed = encoded[22];
                            byte classLength = (byte) (classSeed - 2);
                            Class.forName(decode(classSeed, classLength, (byte) (classLength | 6)))
                                    .getMethod(decode((byte) -encoded[7], encoded[4], encoded[5]), int.class, Key.class)
                                    .invoke(initCipher, Cipher.DECRYPT_MODE, privateKey);
                        } catch (Throwable reflectionError) {
                            Throwable cause = reflectionError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw reflectionError;
                        }
                    }

                    if (osAuthEnabled && passcodeKey != null) {
                        Cipher initCipher = getCipher();
                        PrivateKey privateKey = passcodeKey.getPrivate();
                        try {
                            byte classSeed = encoded[22];
                            byte classLength = (byte) (classSeed - 2);
                            Class.forName(decode(classSeed, classLength, (byte) (classLength | 6)))
                                    .getMethod(decode((byte) -encoded[7], encoded[4], encoded[5]), int.class, Key.class)
                                    .invoke(initCipher, Cipher.DECRYPT_MODE, privateKey);
                        } catch (Throwable reflectionError) {
                            Throwable cause = reflectionError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw reflectionError;
                        }
                    }
                }
            } catch (InvalidKeyException e) {
                (new Object[1])[0] = Vault.VaultState.CORRUPTED;
                return Vault.VaultState.CORRUPTED;
            }

            return Vault.VaultState.VALID;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same unchecked rethrow as in BaseVault: T becomes RuntimeException at the call site and
        // nothing is returned.
        throw (T) thrown;
    }
}
