package com.solraria.cosma.ble.internal.di;

import android.content.Context;

/**
 * Default implementation of {@link ComponentFactory} that creates a {@link DaggerBleComponent}
 */
final class DefaultComponentFactory implements ComponentFactory {
    @Override
    public final Component create(Context context) {
        // The byte argument only selects the package-visible Builder constructor; its value is
        // ignored.
        return new DaggerBleComponent.Builder((byte) 0)
                .module(new ContextModule(context))
                .build();
    }
}
