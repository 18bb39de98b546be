/*
 * Holds one process-wide component; init builds it through whichever ComponentBuilder
 * componentBuilder holds at that moment.
 */
package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;

import com.solraria.cosma.honda.Config;

public final class Injector {

    public static ComponentBuilder componentBuilder = new DefaultComponentBuilder();

    private static CosmaHondaBusinessComponent cosmaHondaBusinessComponent;

    /**
     * Returns null until init has run; each later init replaces the component and all its
     * singletons.
     */
    public static CosmaHondaBusinessComponent getComponent() {
        return cosmaHondaBusinessComponent;
    }

    public static void init(Context context, Config config) {
        cosmaHondaBusinessComponent = componentBuilder.buildComponent(context, config);
    }
}
