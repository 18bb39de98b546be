/*
 * Stand-in for the device's Android Keystore (the "AndroidKeyStore" JCA provider that Android installs
 * at process start; Robolectric has none). Keys live in this process's memory: RSA pairs made by the
 * JDK for the alias a KeyGenParameterSpec names, the public half handed out through a certificate.
 * A host or test calls install() once before the MFA SDK's KeyStoreHelper runs.
 */
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends java.security.Provider {
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        // Only RSA pair generation is registered here; Android's provider also makes EC pairs and
        // AES and HMAC keys.
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    public static synchronized void install() {
        java.security.Provider installed = Security.getProvider("AndroidKeyStore");
        if (installed != null && installed.getClass() != AndroidKeyStoreStandIn.class) {
            Security.removeProvider("AndroidKeyStore"); // one from another Robolectric sandbox's class loader
        }
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    /** Makes an RSA pair for the alias of the KeyGenParameterSpec it was initialised with. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("initialize with a KeyGenParameterSpec");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The spec's purposes, paddings and digests are ignored, and the private key is an
                // ordinary exportable JDK key, whereas the Android Keystore enforces those limits
                // and hands out no private key material.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The keystore view of the pairs: private key by alias, public key through its certificate. */
    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { KeyPair pair = KEYS.get(alias); return pair == null ? null : pair.getPrivate(); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { Certificate c = engineGetCertificate(alias); return c == null ? null : new Certificate[] {c}; }
        @Override public Certificate engineGetCertificate(String alias) { KeyPair pair = KEYS.get(alias); return pair == null ? null : new PublicKeyCertificate(pair.getPublic()); }
        /**
         * Android's keystore gives each entry's creation date; this stub always gives null.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /** Carries a public key the way the keystore's self-signed certificate does. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        /**
         * Returns the bare public key encoding, and the object is not an X509Certificate, unlike
         * the self-signed X.509 certificate Android returns.
         */
        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        @Override public void verify(PublicKey key) { throw new UnsupportedOperationException(); }
        @Override public void verify(PublicKey key, String sigProvider) { throw new UnsupportedOperationException(); }
        @Override public String toString() { return "PublicKeyCertificate[" + publicKey.getAlgorithm() + "]"; }
        @Override public PublicKey getPublicKey() { return publicKey; }
    }
}
