package com.solraria.cosma.ble.internal.di;

import android.content.Context;

/**
 * Interface to abstract complexity of component instantiation from consumers
 */
interface ComponentFactory {
    /**
     * Called on each BleComponents.init call. The returned Component replaces the one held there.
     */
    Component create(Context context);
}
