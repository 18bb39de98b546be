package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import f.c.b_2;

public final class EVStatusParser_Factory implements b_2<EVStatusParser> {
    @Override
    public EVStatusParser get() {
        return newInstance();
    }

    public static EVStatusParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call builds a new parser; only the factory instance is shared.
     */
    public static EVStatusParser newInstance() {
        return new EVStatusParser();
    }

    /**
     * The holder class delays creating the shared factory until create() is first called.
     */
    private static final class InstanceHolder {
        private static final EVStatusParser_Factory INSTANCE = new EVStatusParser_Factory();
    }
}
