/*
 * Holds a single immutable walPlusPolling flag; it is created from a nested Builder, where the
 * flag defaults to false until setWalPlusPolling changes it.
 */
package com.solraria.cosma.honda.carstatus.walkawaylocking.model;

import androidx.annotation.Keep;

@Keep
public class WalkAwayLockingStatus {

    private final boolean walPlusPolling;

    /**
     * Package-private, unlike the other status classes, so code in this package can also build one
     * directly from a Builder.
     */
    WalkAwayLockingStatus(Builder builder) {
        walPlusPolling = builder.walPlusPolling;
    }

    public boolean isWalPlusPolling() {
        return walPlusPolling;
    }

    public static class Builder {

        private boolean walPlusPolling = false;

        public WalkAwayLockingStatus build() {
            return new WalkAwayLockingStatus(this);
        }

        public Builder setWalPlusPolling(boolean walPlusPolling) {
            this.walPlusPolling = walPlusPolling;
            return this;
        }
    }
}
