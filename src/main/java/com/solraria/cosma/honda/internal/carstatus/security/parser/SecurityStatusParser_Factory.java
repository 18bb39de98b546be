/*
 * Dagger factory for SecurityStatusParser; the factory itself is a single instance created on
 * first use of InstanceHolder, but each get() call returns a newly constructed parser rather than
 * a cached one.
 */
package com.solraria.cosma.honda.internal.carstatus.security.parser;

import dagger.internal.Factory;

public final class SecurityStatusParser_Factory implements Factory<SecurityStatusParser> {
    public static SecurityStatusParser_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static SecurityStatusParser newInstance() {
        return new SecurityStatusParser();
    }

    @Override
    public SecurityStatusParser get() {
        return newInstance();
    }

    private static final class InstanceHolder {
        private static final SecurityStatusParser_Factory INSTANCE = new SecurityStatusParser_Factory();
    }
}
