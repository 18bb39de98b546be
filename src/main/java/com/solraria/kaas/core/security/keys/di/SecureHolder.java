/*
 * Holds one process-wide Injector built by SecureComponentFactory. getMaterial returns null until
 * initialize has run, and each initialize call replaces the previous injector with a new
 * component.
 */
package com.solraria.kaas.core.security.keys.di;

import android.content.Context;

import com.solraria.kaas.core.security.keys.di.component.Injector;
import com.solraria.kaas.core.security.keys.di.component.SecureComponentFactory;

public final class SecureHolder {
    private static Injector material;

    static {
        new SecureComponentFactory();
    }

    public static Injector getMaterial() {
        return material;
    }

    public static void initialize(Context context, int mode) {
        material = new SecureComponentFactory().create(context, mode);
    }
}
