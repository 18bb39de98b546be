/*
 * Maps the sync code from a reply header to a status by searching the constants in order; any code
 * with no match, such as 3, maps to UNKNOWN.
 */
package com.solraria.cosma.core.rtcsync;

public enum SyncStatus {
    SYNC_PERFORM(0),
    SYNC_NOT_NEEDED(1),
    SYNC_NEEDED(2),
    UNKNOWN(255);

    private final int code;

    SyncStatus(final int code) {
        this.code = code;
    }

    public static SyncStatus fromCode(int refactored) {
        for (SyncStatus operateType : SyncStatus.values()) {
            if (operateType.code == refactored) {
                return operateType;
            }
        }

        return SyncStatus.UNKNOWN;
    }
}
