/*
 * Supplies NaeDtcParser objects for Dagger. create returns one shared factory held by a lazily
 * loaded holder class, and get builds a new parser on every call through newInstance.
 */
package com.solraria.cosma.honda.internal.carstatus.dtc.parser;

import dagger.internal.Factory;

public final class NaeDtcParser_Factory implements Factory<NaeDtcParser> {
    @Override
    public NaeDtcParser get() {
        return newInstance();
    }

    public static NaeDtcParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static NaeDtcParser newInstance() {
        return new NaeDtcParser();
    }

    private static final class InstanceHolder {
        private static final NaeDtcParser_Factory INSTANCE = new NaeDtcParser_Factory();
    }
}
