/*
 * Supplies EVStatusParser objects for Dagger. create hands out one shared factory from a lazily
 * initialised holder class, and get builds a fresh parser on each call via newInstance.
 */
package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import dagger.internal.Factory;

public final class EVStatusParser_Factory implements Factory<EVStatusParser> {
    @Override
    public EVStatusParser get() {
        return newInstance();
    }

    public static EVStatusParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static EVStatusParser newInstance() {
        return new EVStatusParser();
    }

    private static final class InstanceHolder {
        private static final EVStatusParser_Factory INSTANCE = new EVStatusParser_Factory();
    }
}
