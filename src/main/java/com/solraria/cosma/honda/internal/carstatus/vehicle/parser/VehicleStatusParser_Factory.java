package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import f.c.b_2;

/**
 * Creates VehicleStatusParser instances; create() always returns one shared factory instance.
 */
public final class VehicleStatusParser_Factory implements b_2<VehicleStatusParser> {
    public static VehicleStatusParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static VehicleStatusParser newInstance() {
        return new VehicleStatusParser();
    }

    @Override
    public VehicleStatusParser get() {
        // Builds a new parser for every request; the parser itself is not cached.
        return newInstance();
    }

    private static final class InstanceHolder {
        private static final VehicleStatusParser_Factory INSTANCE = new VehicleStatusParser_Factory();
    }
}
