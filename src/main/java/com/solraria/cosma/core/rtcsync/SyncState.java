/*
 * Mutable record of the last sync exchange: RtcSynchronizer sets mode and version from the reply
 * header and the sync status in performSync; until then mode and version are 0 and the status is
 * null.
 */
package com.solraria.cosma.core.rtcsync;

public final class SyncState {
    private byte mode;
    private byte version;
    private SyncStatus syncStatus;

    public final byte getMode() {
        return mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
    public final SyncStatus getSyncStatus() {
        return this.syncStatus;
    }


    public final void setVersion(byte version) {
        this.version = version;
    }

    public final byte getVersion() {
        return this.version;
    }

}
