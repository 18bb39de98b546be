package com.solraria.cosma.honda.internal.dagger;

import android.content.Context;

import com.solraria.cosma.honda.Config;

/**
 * Builder used to instantiate the business component and inject all necessary dependencies.
 *
 */
interface ComponentBuilder {

    /**
     * Instantiates and returns the component.
     *
     * @param context  the Android context used to create services and retrieve the shared preferences
     * @param config   The configuration with market data to create the right lightWarningBuilder.
     * @return the built {@link CosmaHondaBusinessComponent}
     */
    CosmaHondaBusinessComponent buildComponent(Context context, Config config);
}
