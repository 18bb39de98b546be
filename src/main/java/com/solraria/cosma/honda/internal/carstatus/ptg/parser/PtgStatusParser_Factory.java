/*
 * Dagger factory for PtgStatusParser: create() hands out one shared factory held in a lazily
 * initialised holder class, while get() and newInstance() build a new parser on every call.
 */
package com.solraria.cosma.honda.internal.carstatus.ptg.parser;

import dagger.internal.Factory;

public final class PtgStatusParser_Factory implements Factory<PtgStatusParser> {
    public static PtgStatusParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static PtgStatusParser newInstance() {
        return new PtgStatusParser();
    }

    @Override
    public PtgStatusParser get() {
        return newInstance();
    }

    private static final class InstanceHolder {
        private static final PtgStatusParser_Factory INSTANCE = new PtgStatusParser_Factory();
    }
}
