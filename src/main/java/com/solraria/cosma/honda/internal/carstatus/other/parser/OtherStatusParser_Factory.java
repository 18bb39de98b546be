/*
 * Supplies OtherStatusParser objects for Dagger. create returns a single shared factory from a
 * lazily initialised holder class, while get and newInstance construct a new parser every time.
 */
package com.solraria.cosma.honda.internal.carstatus.other.parser;

import dagger.internal.Factory;

public final class OtherStatusParser_Factory implements Factory<OtherStatusParser> {
    @Override
    public OtherStatusParser get() {
        return newInstance();
    }

    public static OtherStatusParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static OtherStatusParser newInstance() {
        return new OtherStatusParser();
    }

    private static final class InstanceHolder {
        private static final OtherStatusParser_Factory INSTANCE = new OtherStatusParser_Factory();
    }
}
