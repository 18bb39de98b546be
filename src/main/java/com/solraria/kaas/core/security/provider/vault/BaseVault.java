/*
 * Provides the shared half of a vault. It turns a WrappedVaultKey into packed bytes, and hands the
 * other direction to a subclass through unwrapKey and getKeyPair. It also owns the single RSA
 * cipher that both directions reuse. Cipher calls are made by reflection on class and method names
 * that decode rebuilds from the encoded table, and each reflective failure is unwrapped so the
 * underlying crypto exception surfaces. reset removes both AuthLevel aliases from the Android key
 * store.
 */
package com.solraria.kaas.core.security.provider.vault;

import com.solraria.kaas.core.security.exception.SecurityException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A base class useful for derivation of other vault providers
 * <p>
 * {@link KeyStoreVault} binds the required {@link KeyPair} in the hardware secure key store,
 * see {@link KeyStoreVault#getKeyPair(AuthLevel)}.
 */
public abstract class BaseVault implements Vault {

    // Encoded table from which the reflective class and method names are rebuilt
    private static byte[] encoded = {5, 117, 53, 11, 15, 5, 21, 8, 25, -33, 47, 15, 11, -9, 23, -1, 12, 1, 31, -11, 33, -64,
            63, 25, 17, 1, 14, 5, -55, 31, 48, 17, 2, 7, 23, 5, -7, 25, 21, -31, 45, 15, -3, 21};

    /**
     * Created lazily by getCipher and then reused for every operation of this instance; each use
     * re-initializes it, so an init call and the calls that follow it form one sequence.
     */
    private Cipher cipher;

    // Rebuilds a string from the encoded table
    private static String decode(byte lengthSeed, short charSeed, short indexSeed) {
        // Builds length = 19 - lengthSeed characters. The first is charSeed + 100, and each next
        // one adds data[index] - 10 to the previous, where index starts at indexSeed + 5 and moves
        // up by one per character. For example, a lengthSeed of 16 yields 3 characters and reads
        // two table entries.
        int current = charSeed + 100;
        int length = 19 - lengthSeed;
        int index = indexSeed + 4;
        byte[] data = encoded;
        // lengthSeed must be at most 18: a length of zero fails on out[0] below, and a negative
        // one fails on allocation.
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (data == null) {
            current = current + last - 10;
        }
        while (true) {
            out[pos] = (byte) current;
            index++;
            if (pos == last) {
                // The deprecated byte-array constructor with a high byte of 0 widens each byte to
                // a char directly, so no charset is involved.
                return new String(out, 0);
            }
            pos++;
            current = current + data[index] - 10;
        }
    }

    /**
     * Accepts only WrappedVaultKey instances and passes their raw material to the subclass's
     * unwrapKey, returning the new object it builds rather than changing the argument.
     */
    @Override
    public final VaultKeyMaterial wrapVaultKey(VaultKeyMaterial unwrapped, boolean usePasscode) {
        if (!(unwrapped instanceof WrappedVaultKey)) {
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        }

        byte[] material = unwrapped.getMaterial();
        return unwrapKey(material, usePasscode);
    }

    /**
     * Implemented by subclasses; receives the packed bytes and the passcode flag and returns a new
     * WrappedVaultKey.
     */
    abstract WrappedVaultKey unwrapKey(byte[] wrappedMaterial, boolean useOSAuth);

    /**
     * Supplies the RSA key pair stored under the level's alias; wrapKey treats a null result as an
     * error.
     */
    abstract KeyPair getKeyPair(AuthLevel level);

    @Override
    public final VaultKeyMaterial unwrapVaultKey(VaultKeyMaterial wrapped, boolean usePasscode) {
        if (!(wrapped instanceof WrappedVaultKey)) {
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        }

        // Unlike wrapVaultKey, this changes the argument in place: wrapKey packs its two parts
        // into one byte array, that array replaces the object's material, and the same object is
        // returned.
        byte[] unwrappedMaterial = wrapKey((WrappedVaultKey) wrapped, usePasscode);
        wrapped.setMaterial(unwrappedMaterial);
        return wrapped;
    }

    @Override
    public final void reset() {
        KeyStore keyStore;
        try {
            // If the key store cannot be opened, reset returns without deleting anything and
            // without reporting the failure.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            (new Object[1])[0] = "AndroidKeyStore";
            return;
        }

        // A failure to delete one alias is swallowed so the other level is still tried; aliases
        // that are absent are skipped.
        for (AuthLevel authLevel : Arrays.asList(AuthLevel.NO_AUTHENTICATION, AuthLevel.OS_AUTHENTICATION)) {
            try {
                if (keyStore.containsAlias(authLevel.getAlias())) {
                    keyStore.deleteEntry(authLevel.getAlias());
                }
            } catch (KeyStoreException e) {
                // Failed to delete keys
                (new Object[1])[0] = authLevel.toString();
            }
        }
    }

    /**
     * Chooses the key pair by the passcode flag and initializes the shared cipher with its public
     * key in encrypt mode. It then passes the primary and then the secondary part through that
     * cipher and packs both results into one array.
     */
    private byte[] wrapKey(WrappedVaultKey wrappedVaultKey, boolean usePasscode) {
        try {
            AuthLevel authLevel = usePasscode ? AuthLevel.OS_AUTHENTICATION : AuthLevel.NO_AUTHENTICATION;

            try {
                KeyPair keyPair = getKeyPair(authLevel);
                if (keyPair == null) {
                    throw new SecurityException("Could not use Vault Key");
                }

                // Perform encryption
                Cipher initCipher = getCipher();
                PublicKey publicKey = keyPair.getPublic();
                // Method.invoke wraps exceptions thrown by the target, so the cause is rethrown to
                // reach the typed catch below; lookup failures with no cause, such as a missing
                // class or method, propagate unchanged.
                try {
                    byte classSeed = (byte) (encoded[17] - 1);
                    Class.forName(decode(classSeed, (byte) (classSeed | 6), encoded[16]))
                            .getMethod(decode(encoded[4], encoded[0], encoded[15]), int.class, Key.class)
                            .invoke(initCipher, Cipher.ENCRYPT_MODE, publicKey);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }

                // getCipher returns the cached instance, so this is the same object initialized
                // above.
                Cipher primaryCipher = getCipher();
                byte[] primary = wrappedVaultKey.getEncryptedPrimary();
                byte[] primaryEncrypted;
                try {
                    byte classSeed = (byte) (encoded[17] - 1);
                    primaryEncrypted = (byte[]) Class.forName(decode(classSeed, (byte) (classSeed | 6), encoded[16]))
                            .getMethod(decode(encoded[16], (byte) (encoded[17] - 1), encoded[20]), byte[].class)
                            .invoke(primaryCipher, primary);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }

                Cipher secondaryCipher = getCipher();
                byte[] secondary = wrappedVaultKey.getEncryptedSecondary();
                byte[] secondaryEncrypted;
                try {
                    byte classSeed = (byte) (encoded[17] - 1);
                    secondaryEncrypted = (byte[]) Class.forName(decode(classSeed, (byte) (classSeed | 6), encoded[16]))
                            .getMethod(decode(encoded[16], (byte) (encoded[17] - 1), encoded[20]), byte[].class)
                            .invoke(secondaryCipher, secondary);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }

                return WrappedVaultKey.packKeyPair(primaryEncrypted, secondaryEncrypted);
            } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                (new Object[1])[0] = authLevel.getAlias();
                // Padding, block size and key errors become SecurityException; anything else
                // leaves through the outer catch unchanged.
                throw new SecurityException(e);
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions without declaring them, so callers of the Vault methods
            // may receive them undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creates the cipher once through a reflective static factory call with the transformation
     * RSA/ECB/PKCS1Padding and caches it in the field; later calls return the same object.
     */
    final Cipher getCipher() {
        try {
            if (cipher != null) {
                return cipher;
            }
            try {
                Cipher created;
                try {
                    byte classSeed = (byte) (encoded[17] - 1);
                    // invoke is given a null target because the resolved method is called as a
                    // static method.
                    created = (Cipher) Class.forName(decode(classSeed, (byte) (classSeed | 6), encoded[16]))
                            .getMethod(decode(encoded[7], (byte) -encoded[42], encoded[32]), String.class)
                            .invoke(null, "RSA/ECB/PKCS1Padding");
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                cipher = created;
                return cipher;
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                // Only algorithm lookup errors are mapped here, and their cause is kept.
                throw new SecurityException("Could not instantiate cipher", e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the throw.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...); no
        // value is ever returned.
        throw (T) thrown;
    }

}
