package com.solraria.cosma.nfc.internal.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Utility to check the state of the lock screen
 *
 */
public final class KeyguardUtils {

    /**
     * Check if screen is locked
     *
     * @param pContext general context
     * @return true if screen is locked, otherwise false
     */
    public static boolean isKeyguardLocked2(Context pContext) {
        // Queries the system keyguard state on every call. The result is not cached.
        boolean locked = ((KeyguardManager) pContext.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        // argument array that is built but never used
        return locked;
    }



}
