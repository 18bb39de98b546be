/*
 * Manages RSA signing key pairs in the Android Keystore by alias. It creates them (replacing any
 * existing entry), deletes them, exports the public key as Base64, detects keys invalidated by the
 * platform, and signs string data. Each public method opens the "AndroidKeyStore" KeyStore afresh
 * and calls load(null), so no keystore state is kept between calls. Signing either uses a
 * Signature already unlocked by a fingerprint or BiometricPrompt authentication, or looks up the
 * private key by alias and initializes the Signature here. Most failures come back as null, false
 * or an empty string, while createKeyPair and deleteKeyPair pass a VerifySdkException to their
 * callback.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.biometric.BiometricPrompt;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

public final class KeyStoreHelper {

    private static final String TAG =
        "com.ibm.security.verifysdk." + KeyStoreHelper.class.getSimpleName() + "(v2.0.6)";

    /**
     * Provider name used by findPrivateKey; the other methods spell the same literal directly or
     * get it through getKeystoreType, so all of them must stay in step.
     */
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    /**
     * RSA modulus length in bits for keys made by createKeyPair, paired there with the public
     * exponent F4 (65537).
     */
    private static final int KEY_SIZE = 2048;

    /**
     * Returns the private key stored under name, or else under name + "Methods", or null. The
     * suffixed alias is tried only when the plain alias is absent: if name exists but its key is
     * null, null is returned without trying the suffix. Example: for "acct1" with only
     * "acct1Methods" present, the second branch returns that key. Keystore and recovery errors
     * also yield null, which signData treats as failure.
     */
    private static PrivateKey findPrivateKey(String name) {
        VerifyUtils.requireNotNull(name, LogHelper.lookupString("p66iccn4GK5OMvIJob11"));

        // The key may also be stored under the name with a "Methods" suffix
        String methodsAlias = name + "Methods";

        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // An AndroidKeyStore instance must be loaded before any query; it takes no stream or
            // password, hence null.
            keyStore.load(null);

            if (keyStore.containsAlias(name)) {
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(name, null);
                if (privateKey != null) {
                    return privateKey;
                }
            } else if (keyStore.containsAlias(methodsAlias)) {
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(methodsAlias, null);
                if (privateKey != null) {
                    return privateKey;
                }
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("Key '");
                builder.append(name);
                builder.append("(Methods)' not found in Keystore.");
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableEntryException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("Couldn't retrieve private key '");
            builder.append(name);
            builder.append("' from keystore");
        }

        return null;
    }

    /**
     * Static-only helper; never instantiated.
     */
    private KeyStoreHelper() {

    }

    /**
     * Returns the same provider string as KEYSTORE_PROVIDER; checkKeyPairExists and
     * hasAuthenticationSettingsChanged open the keystore through it.
     */
    public static String getKeystoreType() {
        return "AndroidKeyStore";
    }

    /**
     * True only when the alias exists exactly as given; unlike findPrivateKey it does not try the
     * "Methods" suffix. A null name or any keystore error gives false.
     */
    public static boolean checkKeyPairExists(String name) {
        if (name == null) {
            return false;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(getKeystoreType());
            keyStore.load(null);
            return keyStore.containsAlias(name);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {}

        return false;

    }

    /**
     * Probes the key by trying to initialize a signature with it, and only a
     * KeyPermanentlyInvalidatedException from that step makes the result true. A missing alias, a
     * failed argument check, an unknown algorithm or any other caught failure gives false, as does
     * a key that initializes normally.
     */
    public static boolean hasAuthenticationSettingsChanged(String name, String defaultAlgorithm) {
        boolean accountRecreationRequired = false;
        try {
            VerifyUtils.requireNotNull(name, LogHelper.lookupString("0qbetCVmqATT8JhkgH9D"));
            VerifyUtils.requireNotNull(defaultAlgorithm, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));

            KeyStore keyStore = KeyStore.getInstance(getKeystoreType());
            keyStore.load(null);
            ContextHelper.sharedInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE);

            if (!keyStore.containsAlias(name)) {
                return false;
            }

            PrivateKey key = (PrivateKey) keyStore.getKey(name, null);
            // defaultAlgorithm goes to Signature.getInstance as-is, so it must be a JCA name such
            // as SHA256withRSA, not the Algorithm constant name that signData and createKeyPair
            // take.
            Signature signature = Signature.getInstance(defaultAlgorithm);
            // Only initialization is tried and nothing is signed. A UserNotAuthenticatedException,
            // which is also an InvalidKeyException, still yields false because only the
            // permanently-invalidated subtype counts.
            signature.initSign(key);
        } catch (InvalidKeyException e) {
            // A permanently invalidated key means the device's authentication settings have changed,
            // e.g. the user turned off the PIN or fingerprints on the device
            accountRecreationRequired = e instanceof KeyPermanentlyInvalidatedException;
        } catch (IOException | NoSuchAlgorithmException
            | KeyStoreException | CertificateException | UnrecoverableKeyException | IllegalArgumentException e) {}

        return accountRecreationRequired;
    }

    /**
     * Generates a 2048-bit RSA sign-only key pair under name and hands its public key to callback,
     * or null with a VerifySdkException on failure. An existing entry under name is deleted first.
     * That delete's outcome goes only to reportDeleteResult, so creation proceeds even when
     * deletion reports false.
     */
    @SuppressLint({"WrongConstant", "NewApi", "LongLogTag"})
    public static void createKeyPair(String name,
                                     String algorithm,
                                     boolean authenticationRequired,
                                     IResultCallback<PublicKey> callback) {
        LogHelper.lookupString("CFfTSW6FhF05Y5iUv1BU");

        try {
            VerifyUtils.requireNotNull(name, LogHelper.lookupString("EDGHdmZBxDBr4OXbmOXE"));
            VerifyUtils.requireNotNull(algorithm, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));
        } catch (IllegalArgumentException e) {
            VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            verifySdkException.put("name", name);
            callback.handleResult(null, verifySdkException);
            return;
        }

        KeyStore keyStore;
        try {
            if (callback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (keyStore.containsAlias(name)) {
                // deleteKeyPair runs its callback before returning, so the old entry is gone
                // before the generator below writes the alias.
                KeyStoreHelper.deleteKeyPair(name, (result, verifySdkException)
                        -> KeyStoreHelper.reportDeleteResult(name, result, verifySdkException));
            }

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");


            // The key may only sign, with PKCS#1 v1.5 padding and the digest from
            // Algorithm.valueOf(algorithm).digest, so algorithm must name an Algorithm constant.
            // An IllegalArgumentException from valueOf is caught below. A validity of -1 makes an
            // authentication-required key need authentication for every use, which is why signData
            // also accepts a Signature taken from an AuthenticationResult.
            KeyGenParameterSpec keyGenParameterSpec =
                new KeyGenParameterSpec.Builder(
                    name,
                    KeyProperties.PURPOSE_SIGN
                )
                    .setDigests(Algorithm.valueOf(algorithm).digest)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(KEY_SIZE, RSAKeyGenParameterSpec.F4))
                    .setUserAuthenticationRequired(authenticationRequired)
                    .setUserAuthenticationValidityDurationSeconds(-1)
                    .build();

            keyPairGenerator.initialize(keyGenParameterSpec);
            keyPairGenerator.generateKeyPair();
            // The Keystore keeps a certificate next to the generated pair, and the public key is
            // read back from that certificate rather than from the KeyPair that generateKeyPair
            // returns.
            Certificate certificate = keyStore.getCertificate(name);
            PublicKey key = certificate.getPublicKey();

            callback.handleResult(key, null);
        } catch (NoSuchAlgorithmException |
            CertificateException |
            IOException |
            InvalidAlgorithmParameterException |
            NoSuchProviderException |
            KeyStoreException |
            IllegalArgumentException e) {

            StringBuilder builder = new StringBuilder();
            builder.append("Key ");
            builder.append(name);
            builder.append(" could not be created.");

            // Attaches the name, the algorithm and the authenticationRequired flag to
            // ENROLMENT_KEYPAIR_NOT_GENERATED.
            VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.ENROLMENT_KEYPAIR_NOT_GENERATED, name);
            verifySdkException.put("algorithm", algorithm);
            verifySdkException.put("authenticationRequired", authenticationRequired);

            callback.handleResult(null, verifySdkException);
        } finally {
            LogHelper.lookupString("QWKqTol7jlx2W8O8eYOV");
        }
    }

    /**
     * Removes the entry under name and reports true with no exception, or false with a
     * VerifySdkException. Keystore errors are wrapped without a code, and a failed name check gets
     * GENERAL_PARAMETER_IS_NULL with the name. With a null callback nothing is deleted. The
     * callback runs on the calling thread before this method returns.
     */
    public static void deleteKeyPair(String name, IResultCallback<Boolean> callback) {
        LogHelper.lookupString("4L22yjyDjSFFZj7FD8Us");

        KeyStore keyStore;
        try {
            if (callback == null) {
                LogHelper.lookupString("tPZ2HBEVjS5wQLcJduMu");
                return;
            }

            VerifyUtils.requireNotNull(name, LogHelper.lookupString("EDGHdmZBxDBr4OXbmOXE"));

            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            keyStore.deleteEntry(name);

            callback.handleResult(true, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            callback.handleResult(false, new VerifySdkException(e));
        } catch (IllegalArgumentException e) {
            VerifySdkException exception = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exception.put("name", name);
            callback.handleResult(false, exception);
        } finally {
            LogHelper.lookupString("FQl2LmwhzO7DBKQNBsqp");
        }
    }

    /**
     * Composes the outcome message for the delete inside createKeyPair; result is unboxed, and
     * deleteKeyPair always passes true or false, never null.
     */
    private static void reportDeleteResult(String name, Boolean result, VerifySdkException exception) {
        StringBuilder builder = new StringBuilder();
        builder.append("  key ");
        builder.append(name);
        if (result) {
            builder.append(" successfully deleted");
        } else {
            builder.append(" could not be deleted");
        }
    }


    /**
     * Base64.DEFAULT breaks long output into lines and ends with a newline; use the two-argument
     * overload with Base64.NO_WRAP for a single-line string.
     */
    public static String exportPublicKey(String name) {
        return exportPublicKey(name, Base64.DEFAULT);
    }

    /**
     * Returns the standard X.509 encoding of the public key under name, Base64-encoded with
     * base64Option. It returns an empty string when the alias is missing, the certificate has no
     * key, or the keystore fails. The argument checks sit outside the try, so anything they throw
     * reaches the caller instead of becoming an empty string.
     */
    public static String exportPublicKey(String name, int base64Option) {
        LogHelper.lookupString("ZVabUIUvrDln8zBEe1ve");

        VerifyUtils.requireNotNull(name, LogHelper.lookupString("EDGHdmZBxDBr4OXbmOXE"));
        VerifyUtils.requireNotNull(Boolean.valueOf(base64Option >= Base64.DEFAULT), LogHelper.lookupString("2iq4uWGfbBcfS1soAoFe"));
        VerifyUtils.requireNotNull(Boolean.valueOf(base64Option <= (Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP | Base64.CRLF | Base64.URL_SAFE | Base64.NO_CLOSE)), LogHelper.lookupString("SDcHDhg8WISHu0CgzHKx"));

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (!keyStore.containsAlias(name)) {
                return "";
            }

            Certificate publicKey = keyStore.getCertificate(name);

            PublicKey key = publicKey.getPublicKey();
            if (key == null) {
                return "";
            }

            byte[] encodedKey = key.getEncoded();
            return Base64.encodeToString(encodedKey, base64Option);
        } catch (NoSuchAlgorithmException
            | CertificateException
            | KeyStoreException
            | IOException
            | IllegalArgumentException e) {
            return "";
        } finally {
            LogHelper.lookupString("nZK2XnQI3LbGTDMzIT5c");
        }
    }

    @Deprecated
    public static String signData(FingerprintManager.AuthenticationResult authenticationResult, String data, int base64Option) {
        LogHelper.lookupString("NKNt5lUea2BvcOgDgIw2");

        try {
            VerifyUtils.requireNotNull(authenticationResult, LogHelper.lookupString("UIB0MsF7u89RNJKPv4sv"));
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("9gG4xZkyqSlQPJ3v2ZrK"));
            VerifyUtils.requireNotNull(Boolean.valueOf(base64Option >= Base64.DEFAULT), LogHelper.lookupString("2iq4uWGfbBcfS1soAoFe"));
            VerifyUtils.requireNotNull(Boolean.valueOf(base64Option <= (Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP | Base64.CRLF | Base64.URL_SAFE | Base64.NO_CLOSE)), LogHelper.lookupString("SDcHDhg8WISHu0CgzHKx"));

            Signature signature = authenticationResult.getCryptoObject().getSignature();
            // getBytes uses the platform default charset, UTF-8 on Android, and the verifier must
            // hash the same bytes.
            signature.update(data.getBytes());
            byte[] signedBytes = signature.sign();

            return Base64.encodeToString(signedBytes, base64Option);
        } catch (SignatureException | IllegalArgumentException e) {
            return null;
        } finally {
            LogHelper.lookupString("ZBuRJeiMpuoix3Ty2jcA");
        }
    }

    /**
     * Same flow as the fingerprint overload, using the androidx BiometricPrompt result; the
     * parameter is the authentication result, whose CryptoObject holds the Signature.
     */
    public static String signData(BiometricPrompt.AuthenticationResult cryptoObject, String data, int base64Option) {
        LogHelper.lookupString("NKNt5lUea2BvcOgDgIw2");

        try {
            VerifyUtils.requireNotNull(cryptoObject, LogHelper.lookupString("UIB0MsF7u89RNJKPv4sv"));
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("9gG4xZkyqSlQPJ3v2ZrK"));
            VerifyUtils.requireNotNull(Boolean.valueOf(base64Option >= Base64.DEFAULT), LogHelper.lookupString("2iq4uWGfbBcfS1soAoFe"));
            VerifyUtils.requireNotNull(Boolean.valueOf(base64Option <= (Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP | Base64.CRLF | Base64.URL_SAFE | Base64.NO_CLOSE)), LogHelper.lookupString("SDcHDhg8WISHu0CgzHKx"));

            Signature signature = cryptoObject.getCryptoObject().getSignature();
            signature.update(data.getBytes());
            byte[] signedBytes = signature.sign();

            return Base64.encodeToString(signedBytes, base64Option);
        } catch (SignatureException | IllegalArgumentException e) {
            return null;
        } finally {
            LogHelper.lookupString("ZBuRJeiMpuoix3Ty2jcA");
        }
    }

    public static String signData(String name, String algorithm, String data) {
        // Uses Base64.DEFAULT, so the signature string is line-wrapped and ends with a newline.
        return signData(name, algorithm, data, Base64.DEFAULT);
    }

    /**
     * Unlike the AuthenticationResult overloads, the Signature here is initialized directly from
     * the stored key, with no authentication step. algorithm names an Algorithm constant, and its
     * algorithm field gives the JCA signature name. Any caught failure, or a key that cannot be
     * found, gives null.
     */
    public static String signData(String name,
                                  String algorithm,
                                  String data,
                                  int base64Option) {
        LogHelper.lookupString("NKNt5lUea2BvcOgDgIw2");

        try {
            VerifyUtils.requireNotNull(name, LogHelper.lookupString("EDGHdmZBxDBr4OXbmOXE"));
            VerifyUtils.requireNotNull(algorithm, LogHelper.lookupString("MHDXSzL5qMzsPUs4LAxW"));
            VerifyUtils.requireNotNull(data, LogHelper.lookupString("9gG4xZkyqSlQPJ3v2ZrK"));
            VerifyUtils.requireNotNull(Boolean.valueOf(base64Option >= Base64.DEFAULT), LogHelper.lookupString("2iq4uWGfbBcfS1soAoFe"));
            VerifyUtils.requireNotNull(Boolean.valueOf(base64Option <= (Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP | Base64.CRLF | Base64.URL_SAFE | Base64.NO_CLOSE)), LogHelper.lookupString("SDcHDhg8WISHu0CgzHKx"));

            StringBuilder builder = new StringBuilder();
            builder.append("Algorithm signing: ");
            builder.append(Algorithm.valueOf(algorithm).algorithm);

            // findPrivateKey falls back to name + "Methods", so a key stored only under that alias
            // is still used.
            PrivateKey privateKey = findPrivateKey(name);
            if (privateKey == null) {
                return null;
            }

            // The digest implied here must be one the key was generated with in createKeyPair, or
            // the keystore rejects the key.
            Signature signature = Signature.getInstance(Algorithm.valueOf(algorithm).algorithm);
            signature.initSign(privateKey);
            signature.update(data.getBytes());
            byte[] signedBytes = signature.sign();

            return Base64.encodeToString(signedBytes, base64Option);
        } catch (NoSuchAlgorithmException
            | SignatureException
            | IllegalArgumentException
            | InvalidKeyException e) {

            return null;
        } finally {
            LogHelper.lookupString("ZBuRJeiMpuoix3Ty2jcA");
        }
    }

}
