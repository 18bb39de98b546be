/*
 * Reads the walk-away-locking polling flag from a raw car-status byte array and wraps it in an
 * immutable status object. parseResponse either reads one byte or, when that byte is absent,
 * builds the status without setting the flag.
 */
package com.solraria.cosma.honda.internal.carstatus.walkawaylocking.parser;

import com.solraria.cosma.honda.carstatus.walkawaylocking.model.WalkAwayLockingStatus;
import com.solraria.kaas.logging.Plop;

/**
 * Parses the WalkAwayLockingStatus from the data received.
 *
 */
public class WalkAwayLockingStatusParser{

    /**
     * Package-private, so instances are normally made by the factory in the same package.
     */
    WalkAwayLockingStatusParser() {

    }

    private static final int POSITION_WAL_PLUS_POLLING = 74;
    private static final byte BIT_POSITION_WAL_PLUS_POLLING = 1;
    private static final int IS_SET = 1;

    public WalkAwayLockingStatus parseResponse(byte[] data) {
        WalkAwayLockingStatus.Builder WalkAwayLockingStatusBuilder;

        // Index 74 needs at least 75 bytes. A null array or one of 74 or fewer bytes leaves the
        // flag unset, so the builder's default applies.
        if (data == null || data.length <= POSITION_WAL_PLUS_POLLING) {
            Plop.d("[CarStatus] WalkAwayLockingStatus not available.");
            WalkAwayLockingStatusBuilder = new WalkAwayLockingStatus.Builder();

        } else {
            // The mask is 1, so only the lowest bit counts. For example, 0x03 & 1 = 1 gives true,
            // and 0x02 & 1 = 0 gives false. The comparison with IS_SET only works because the mask
            // is also 1.
            final boolean walPlusPolling = (data[POSITION_WAL_PLUS_POLLING] & BIT_POSITION_WAL_PLUS_POLLING) == IS_SET;

            WalkAwayLockingStatusBuilder = new WalkAwayLockingStatus.Builder()
                    .setWalPlusPolling(walPlusPolling);
        }

        return WalkAwayLockingStatusBuilder.build();
    }
}
