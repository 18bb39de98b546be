/*
 * Immutable value that holds one authentication and sync state: sync state and status, TLS status
 * and state, an authenticated flag, a timestamp, up to three virtual keys and a slot number.
 * Instances are built either through the ten-argument constructor or through the nested builder.
 * toBuilder copies every field into a new builder, so a caller can change some fields and build a
 * new snapshot without touching the original. No field is validated, so any of the object
 * references may be null.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.core.rtcsync.SyncState;
import com.solraria.cosma.core.rtcsync.SyncStatus;
import com.solraria.cosma.core.rtcsync.TlsStatus;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.TlsState;

public final class AuthenticationSnapshot {

    /**
     * Field names differ from their types: config holds a SyncState, callback a SyncStatus and
     * options a TlsStatus. The getters keep those field names.
     */
    private final SyncState config;
    private final boolean authenticated;
    private final long timestamp;
    private final SyncStatus callback;
    private final TlsStatus options;
    private final TlsState tlsState;
    private final VirtualKeyPrivate primaryKey;
    private final VirtualKeyPrivate secondaryKey;
    private final VirtualKeyPrivate fallbackKey;
    /**
     * Set at construction and read in this class only by toBuilder.
     */
    private final int slot;

    public AuthenticationSnapshot(SyncState config,
                                  boolean authenticated,
                                  long timestamp,
                                  SyncStatus callback,
                                  TlsStatus options,
                                  TlsState tlsState,
                                  VirtualKeyPrivate primaryKey,
                                  VirtualKeyPrivate secondaryKey,
                                  VirtualKeyPrivate fallbackKey,
                                  int slot) {
        this.config = config;
        this.authenticated = authenticated;
        this.timestamp = timestamp;
        this.callback = callback;
        this.options = options;
        this.tlsState = tlsState;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        this.fallbackKey = fallbackKey;
        this.slot = slot;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final SyncStatus getCallback() {
        return callback;
    }

    public final VirtualKeyPrivate getPrimaryKey() {
        return primaryKey;
    }

    public final TlsStatus getOptions() {
        return options;
    }

    public final VirtualKeyPrivate getFallbackKey() {
        return fallbackKey;
    }

    public final boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Prefers the primary key's shared device id and falls back to the secondary key's; the
     * fallback key is never consulted. Only a null key causes the fall-through, so a non-null
     * primary key whose id is null still yields null. Returns null when both keys are null.
     */
    public final String getSharedDeviceId() {
        if (primaryKey != null) {
            return primaryKey.getSharedDeviceId();
        }
        if (secondaryKey != null) {
            return secondaryKey.getSharedDeviceId();
        }
        return null;
    }

    public final TlsState getTlsState() {
        return tlsState;
    }

    /**
     * Copies all ten fields, including secondaryKey and slot, which a fresh builder would leave at
     * null and 0. As a result, snapshot.toBuilder().build() reproduces the same set of values.
     */
    public final AuthenticationSnapshotBuilder toBuilder() {
        return new AuthenticationSnapshotBuilder()
                .setConfig(config)
                .setAuthenticated(authenticated)
                .setCallback(callback)
                .setTimestamp(timestamp)
                .setOptions(options)
                .setTlsState(tlsState)
                .setPrimaryKey(primaryKey)
                .setSecondaryKey(secondaryKey)
                .setFallbackKey(fallbackKey)
                .setSlot(slot);
    }

    public final SyncState getConfig() {
        return config;
    }

    public final VirtualKeyPrivate getSecondaryKey() {
        return secondaryKey;
    }

    /**
     * Mutable, chainable builder in which every setter returns this. Fields that are never set
     * keep Java defaults: null references, false, 0L and 0. The builder is not synchronized, and
     * it can build several snapshots, each reflecting the fields at that moment.
     */
    public static final class AuthenticationSnapshotBuilder {

        private SyncState config;
        private boolean authenticated;
        private long timestamp;
        private SyncStatus callback;
        private TlsStatus options;
        private TlsState tlsState;
        private VirtualKeyPrivate primaryKey;
        private VirtualKeyPrivate secondaryKey;
        private VirtualKeyPrivate fallbackKey;
        private int slot;

        public final AuthenticationSnapshotBuilder setSlot(int num) {
            this.slot = num;
            return this;
        }

        public final AuthenticationSnapshotBuilder setTimestamp(long ts) {
            this.timestamp = ts;
            return this;
        }

        public final AuthenticationSnapshotBuilder setCallback(SyncStatus cb) {
            this.callback = cb;
            return this;
        }

        public final AuthenticationSnapshotBuilder setConfig(SyncState cfg) {
            this.config = cfg;
            return this;
        }

        public final AuthenticationSnapshotBuilder setOptions(TlsStatus opt) {
            this.options = opt;
            return this;
        }

        public final AuthenticationSnapshotBuilder setPrimaryKey(VirtualKeyPrivate key) {
            this.primaryKey = key;
            return this;
        }

        public final AuthenticationSnapshotBuilder setTlsState(TlsState tState) {
            this.tlsState = tState;
            return this;
        }

        public final AuthenticationSnapshotBuilder setAuthenticated(boolean auth) {
            this.authenticated = auth;
            return this;
        }

        /**
         * Passes the current field values in constructor order. Setter calls made afterwards do
         * not affect snapshots already built.
         */
        public final AuthenticationSnapshot build() {
            return new AuthenticationSnapshot(config,
                    authenticated,
                    timestamp,
                    callback,
                    options,
                    tlsState,
                    primaryKey,
                    secondaryKey,
                    fallbackKey,
                    slot);
        }

        public final AuthenticationSnapshotBuilder setFallbackKey(VirtualKeyPrivate fb) {
            this.fallbackKey = fb;
            return this;
        }

        public final AuthenticationSnapshotBuilder setSecondaryKey(VirtualKeyPrivate secKey) {
            this.secondaryKey = secKey;
            return this;
        }
    }
}
