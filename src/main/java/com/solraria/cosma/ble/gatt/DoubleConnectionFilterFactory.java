/*
 * Dagger factory that builds a fresh DoubleConnectionFilter on every get() or create() call and
 * keeps no instance.
 */
package com.solraria.cosma.ble.gatt;

import dagger.internal.Factory;

public final class DoubleConnectionFilterFactory implements Factory<DoubleConnectionFilter> {

    @Override
    public DoubleConnectionFilter get() {
        return create();
    }

    public static DoubleConnectionFilter create() {
        return new DoubleConnectionFilter();
    }

}
