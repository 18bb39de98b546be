/*
 * Maps a numeric TLS code to a status the same way, falling back to UNKNOWN for any unmatched
 * code; isOpen is true for the two open states only.
 */
package com.solraria.cosma.core.rtcsync;

public enum TlsStatus {
    TLS_CLOSED(0),
    TLS_OPEN_VK_ONLINE(1),
    TLS_OPEN_VK_OFFLINE(2),
    UNKNOWN(255);

    private final int code;

    TlsStatus(final int code) {
        this.code = code;
    }

    public static TlsStatus fromCode(int refactored) {
        for (TlsStatus operateType : TlsStatus.values()) {
            if (operateType.code == refactored) {
                return operateType;
            }
        }

        return TlsStatus.UNKNOWN;
    }

    public boolean isOpen() {
        return this.equals(TLS_OPEN_VK_ONLINE) || this.equals(TLS_OPEN_VK_OFFLINE);
    }
}
