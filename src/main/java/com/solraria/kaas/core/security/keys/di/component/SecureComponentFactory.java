/*
 * Builds an Injector by wrapping the given context and mode in a new SecurityModule and passing it
 * through SecureComponent.Builder; each call yields a separate component with its own cached
 * instances.
 */
package com.solraria.kaas.core.security.keys.di.component;

import android.content.Context;

import com.solraria.kaas.core.security.keys.di.module.SecurityModule;

public final class SecureComponentFactory implements ComponentFactory {
    @Override
    public final Injector create(Context context, int mode) {
        SecureComponent.Builder builder = new SecureComponent.Builder((byte) 0);
        builder.module(new SecurityModule(context, mode));
        return builder.build();
    }
}
