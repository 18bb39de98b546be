/*
 * Tests VaultManagerImpl against an in-memory replacement for the "AndroidKeyStore" security
 * provider, installed once for the class. The provider maps the KeyStore, RSA key pair generator
 * and RSA key factory names to the nested classes. Store and Generator both use the static PAIRS
 * map, so generating a pair, looking up its alias and deleting it all act on the same entries. The
 * test creates key material and reads it back unchanged, then clears PAIRS and expects the vault
 * to report itself corrupted and key reads to fail.
 */
package com.solraria.kaas.core.security.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;

import org.robolectric.RuntimeEnvironment;

import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.core.security.keys.KeyMaterial;
import com.solraria.kaas.core.security.provider.vault.AndroidKeystoreVault;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.core.security.storage.CipherEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaultManagerImplTest {

    /** The device's "AndroidKeyStore", in memory: RSA pairs by alias. */
    static final Map<String, KeyPair> PAIRS = new HashMap<>();

    @BeforeClass
    public static void androidKeyStore() {
        // Removes any provider already registered under this name, so lookups by "AndroidKeyStore"
        // resolve to the one added below.
        Security.removeProvider("AndroidKeyStore");
        // An anonymous subclass is needed because Provider's constructors are protected.
        Provider provider = new Provider("AndroidKeyStore", "1", "in-memory AndroidKeyStore") { };
        // Entries give full class names. The JCA creates these classes by reflection, which is why
        // they are public static with no-argument constructors.
        provider.put("KeyStore.AndroidKeyStore", Store.class.getName());
        provider.put("KeyPairGenerator.RSA", Generator.class.getName());
        provider.put("KeyFactory.RSA", Factory.class.getName());
        Security.addProvider(provider);
    }

    @Test
    public void storedKeyReadsBackAndMissingVaultKeyFails() {
        Context context = RuntimeEnvironment.getApplication();
        CipherEngine store = new CipherEngine(context.getSharedPreferences("vault-test", Context.MODE_PRIVATE));
        AndroidKeystoreVault vault = new AndroidKeystoreVault(30);
        // With OS authentication off, the material is stored under APP_PROTECTED, as the checks
        // below show.
        vault.setOsAuthentication(false);
        VaultManagerImpl manager = new VaultManagerImpl(vault, store, new SecurityCoreAsync());

        KeyMaterial created = manager.getKeyPair(false).blockingGet();
        // Only the APP_PROTECTED slot is filled; the OS_PROTECTED slot reads as an empty string.
        assertFalse(store.fetchKey(CipherEngine.AuthMode.APP_PROTECTED).isEmpty());
        assertEquals("", store.fetchKey(CipherEngine.AuthMode.OS_PROTECTED));
        // The second call reads the stored material instead of creating new material, so the IV
        // and key match.
        KeyMaterial read = manager.getKeyPair(false).blockingGet();
        assertArrayEquals(created.getIv(), read.getIv());
        assertArrayEquals(created.getKey(), read.getKey());
        assertEquals(Vault.VaultState.VALID, manager.getVaultState().blockingGet());

        // Drops every RSA pair, so the vault alias no longer resolves while the stored material is
        // still in preferences.
        PAIRS.clear();
        assertEquals(Vault.VaultState.CORRUPTED, manager.getVaultState().blockingGet());
        // SecurityException here is the project's class, not java.lang.SecurityException.
        assertThrows(SecurityException.class, () -> manager.getKeyPair(false).blockingGet());
    }

    /**
     * KeyStore backed by PAIRS. Key, certificate and alias queries read the map, and deletion
     * removes from it. The set, load and store methods do nothing, so in this test class only
     * Generator adds entries.
     */
    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            // Returns the private half, or null for an unknown alias.
            return PAIRS.containsKey(alias) ? PAIRS.get(alias).getPrivate() : null;
        }
        @Override public Certificate engineGetCertificate(String alias) {
            if (!PAIRS.containsKey(alias)) {
                return null;
            }
            PublicKey key = PAIRS.get(alias).getPublic();
            // Minimal certificate around the stored public key; both verify methods do nothing, so
            // they never throw.
            return new Certificate("X.509") {
                @Override public byte[] getEncoded() { return key.getEncoded(); }
                @Override public void verify(PublicKey k) { }
                @Override public void verify(PublicKey k, String provider) { }
                @Override public String toString() { return alias; }
                @Override public PublicKey getPublicKey() { return key; }
            };
        }
        @Override public boolean engineContainsAlias(String alias) { return PAIRS.containsKey(alias); }
        @Override public void engineDeleteEntry(String alias) { PAIRS.remove(alias); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
        @Override public void engineSetCertificateEntry(String a, Certificate c) { }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(PAIRS.keySet()); }
        @Override public int engineSize() { return PAIRS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return PAIRS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
    }

    /**
     * Records the alias from the KeyGenParameterSpec passed at initialization and stores each
     * generated pair under that alias.
     */
    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;

        @Override public void initialize(int keysize, SecureRandom random) { }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other parameter spec type fails here with ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }
        @Override public KeyPair generateKeyPair() {
            try {
                // Real 2048-bit generation is delegated to the SunRsaSign provider named
                // explicitly, so the lookup cannot resolve back to this provider.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(2048);
                KeyPair pair = rsa.generateKeyPair();
                PAIRS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                // Checked exceptions from the provider lookup are wrapped, because generateKeyPair
                // declares none.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * engineGetKeySpec returns the same KeyInfo, with a key size of 2048, for any key and
     * requested type. engineTranslateKey returns its argument, and the two generate methods return
     * null.
     */
    public static final class Factory extends KeyFactorySpi {
        @Override protected PublicKey engineGeneratePublic(KeySpec spec) { return null; }
        @Override protected PrivateKey engineGeneratePrivate(KeySpec spec) { return null; }
        @Override protected Key engineTranslateKey(Key key) { return key; }
        @SuppressWarnings("unchecked")
        @Override protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) {
            String[] none = new String[0];
            // The unchecked cast holds only when the caller asks for KeyInfo; a caller asking for
            // another spec type gets a ClassCastException.
            return (T) new KeyInfo("", false, 0, 2048, null, null, null, 0, none, none, none, none,
                    false, 0, 0, false, false, false, false, false, false, 0, 0);
        }
    }
}
