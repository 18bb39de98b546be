package com.solraria.cosma.ble.gatt;

import f.c.b_2;

/**
 * create() returns a new filter on every call, so each GattServerManager built with it keeps its
 * own last-event state.
 */
public final class DoubleConnectionFilterFactory implements b_2<DoubleConnectionFilter> {

    public static DoubleConnectionFilter create() {
        return new DoubleConnectionFilter();
    }

}
