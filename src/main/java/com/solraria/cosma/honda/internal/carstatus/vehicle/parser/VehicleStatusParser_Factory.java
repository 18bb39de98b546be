/*
 * Dagger factory for VehicleStatusParser, whose package-private constructor is reached here;
 * create() returns one shared factory from a lazy holder, and get() delegates to newInstance(), so
 * parsers are not shared.
 */
package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import dagger.internal.Factory;

public final class VehicleStatusParser_Factory implements Factory<VehicleStatusParser> {
    public static VehicleStatusParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static VehicleStatusParser newInstance() {
        return new VehicleStatusParser();
    }

    @Override
    public VehicleStatusParser get() {
        return newInstance();
    }

    private static final class InstanceHolder {
        private static final VehicleStatusParser_Factory INSTANCE = new VehicleStatusParser_Factory();
    }
}
