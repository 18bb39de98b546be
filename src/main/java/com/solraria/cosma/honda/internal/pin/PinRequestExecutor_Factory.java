/*
 * Dagger Factory for PinRequestExecutor. One shared factory instance is created lazily through
 * InstanceHolder, while get() builds a new executor on every call.
 */
package com.solraria.cosma.honda.internal.pin;

import dagger.internal.Factory;

public final class PinRequestExecutor_Factory implements Factory<PinRequestExecutor> {

    private static final class InstanceHolder {
        private static final PinRequestExecutor_Factory INSTANCE = new PinRequestExecutor_Factory();
    }

    public static PinRequestExecutor_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static PinRequestExecutor newInstance() {
        return new PinRequestExecutor();
    }

    @Override
    public PinRequestExecutor get() {
        return newInstance();
    }
}
