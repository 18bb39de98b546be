/*
 * Supplies the concrete security objects that SecureComponent's factories request, using the
 * stored Context and mode. The vault and cipher engine depend on the API level: from API 23 an
 * AndroidKeystoreVault and DefaultSecureStorage are used, below it a KeyStoreVault and an engine
 * class loaded through ReflectiveLoader. The handshaker and DESFire authenticator wrap the
 * SecurityCoreAsync passed in, and provideCipher only narrows a VaultManagerImpl to VaultManager.
 */
package com.solraria.kaas.core.security.keys.di.module;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.solraria.kaas.core.security.controller.VaultManager;
import com.solraria.kaas.core.security.controller.VaultManagerImpl;
import com.solraria.kaas.core.security.desfire.auth.DesfireAuthenticator;
import com.solraria.kaas.core.security.desfire.auth.DesfireAuthenticatorImpl;
import com.solraria.kaas.core.security.handshake.TlsHandshakeApi;
import com.solraria.kaas.core.security.handshake.TlsHandshaker;
import com.solraria.kaas.core.security.storage.CipherEngine;
import com.solraria.kaas.core.security.storage.DefaultSecureStorage;
import com.solraria.kaas.core.security.storage.KeyStoreHelper2;
import com.solraria.kaas.core.security.storage.ReflectiveLoader;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.provider.vault.AndroidKeystoreVault;
import com.solraria.kaas.core.security.provider.vault.KeyStoreVault;
import com.solraria.kaas.core.security.provider.vault.Vault;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurityModule {
    private final Context context;
    /**
     * mode reaches only AndroidKeystoreVault; the Context goes to the pre-23 vault, the storage
     * engines and the key-store helper.
     */
    private final int mode;

    public SecurityModule(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    VaultManager provideCipher(VaultManagerImpl vaultManagerImpl) {
        return vaultManagerImpl;
    }

    DesfireAuthenticator provideStorage(SecurityCoreAsync securityCoreAsync) {
        return new DesfireAuthenticatorImpl(securityCoreAsync);
    }

    Vault provideVault() {
        // On API 23 and above the vault is built from the mode; below it, from the Context
        // instead.
        if (Build.VERSION.SDK_INT >= 23) {
            return new AndroidKeystoreVault(this.mode);
        }
        return new KeyStoreVault(this.context);
    }

    CipherEngine provideEngine() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    // If this constructor throws a GeneralSecurityException or IOException, the
                    // catch below loads a replacement engine instead; any other exception
                    // propagates.
                    return new DefaultSecureStorage(this.context);
                } catch (GeneralSecurityException | IOException e) {
                    // Fall back to an engine class resolved at runtime and built from the context
                    try {
                        char key = (char) (View.getDefaultSize(0, 0) + 64688);
                        float minVolume = AudioTrack.getMinVolume();
                        // The class comes from ReflectiveLoader.loadClass with three computed
                        // arguments, and its constructor taking a Context is invoked reflectively;
                        // the new object is cast to CipherEngine.
                        return (CipherEngine) ((Class) ReflectiveLoader.loadClass(key,
                                minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1,
                                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 63))
                                .getDeclaredConstructor(Context.class).newInstance(this.context);
                    } catch (Throwable th) {
                        // Reflective failures are often wrapped, for example in an
                        // InvocationTargetException from newInstance, so the cause is thrown when
                        // present and the original throwable otherwise.
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                }
            } else {
                // Below API 23 DefaultSecureStorage is never tried; the engine is always the
                // reflectively loaded class.
                try {
                    char key = (char) (Color.green(0) + 64688);
                    int offset = ViewConfiguration.getWindowTouchSlop() >> 8;
                    float complexToFloat = TypedValue.complexToFloat(0);
                    return (CipherEngine) ((Class) ReflectiveLoader.loadClass(key,
                            offset, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 63))
                            .getDeclaredConstructor(Context.class).newInstance(this.context);
                } catch (Throwable th2) {
                    Throwable cause2 = th2.getCause();
                    if (cause2 != null) {
                        throw cause2;
                    }
                    throw th2;
                }
            }
        } catch (Throwable undeclared) {
            // Checked throwables from the inner blocks leave provideEngine as they are, because
            // rethrow throws them through an unchecked type parameter.
            throw rethrow(undeclared);
        }
    }

    TlsHandshakeApi provideCrypto(SecurityCoreAsync securityCoreAsync) {
        return new TlsHandshaker(securityCoreAsync);
    }

    SecurityCoreAsync provideCore() {
        // Each call returns a new core; sharing across objects comes from SecureComponent's cached
        // provider.
        return new SecurityCoreAsync();
    }

    KeyStoreHelper2 provideKeyFactory() {
        return new KeyStoreHelper2(this.context);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
