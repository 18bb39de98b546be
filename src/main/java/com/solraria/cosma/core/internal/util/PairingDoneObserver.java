package com.solraria.cosma.core.internal.util;

import com.solraria.cosma.core.internal.authentication.desfire.VirtualKeyCache;

/**
 * Once the car is paired over TLS, the keys remembered from DESFire authentication are forgotten.
 */
public class PairingDoneObserver {
    private final VirtualKeyCache virtualKeyCache;

    public PairingDoneObserver(VirtualKeyCache virtualKeyCache) {
        this.virtualKeyCache = virtualKeyCache;
    }

    public void clear() {
        virtualKeyCache.clear();
    }
}
