package com.solraria.cosma.ble.internal.filter;

import dagger.internal.Factory;

public final class DeviceFilterFactory implements Factory<DeviceFilter> {

    private final Object cipherProvider;

    private DeviceFilterFactory(Object obj) {
        cipherProvider = obj;
    }

    @Override
    public final DeviceFilter get() {
        return create(cipherProvider);
    }

    public static DeviceFilter create(Object obj) {
        // The stored object must be a Cipher, or the cast throws ClassCastException.
        return new DeviceFilter((Cipher) obj);
    }
}
