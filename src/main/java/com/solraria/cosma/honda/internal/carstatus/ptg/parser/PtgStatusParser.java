/*
 * Turns byte 75 of a car status response into a PtgStatus: four single-bit flags and a two-bit
 * operation code are masked out of that one byte and passed to PtgStatus.Builder. A null or
 * too-short response does not throw; it logs a debug line and yields whatever an empty builder
 * builds.
 */
package com.solraria.cosma.honda.internal.carstatus.ptg.parser;

import com.solraria.cosma.honda.carstatus.ptg.model.PtgOperationStatus;
import com.solraria.cosma.honda.carstatus.ptg.model.PtgStatus;
import com.solraria.kaas.logging.Plop;

/**
 * Parser to obtain PTG status from the car status response.
 */
public class PtgStatusParser {

    private static final int POSITION_PTG_STATUS = 75;

    /**
     * The BIT_POSITION_ values are masks, not bit indices: 2 is bit 1, 32 is bit 5, 16 is bit 4,
     * and 12 covers bits 2 and 3 together.
     */
    private static final byte BIT_POSITION_CLOSE_BY_DRIVER = 2;
    private static final byte BIT_POSITION_OK_FOR_OPEN = 32;
    private static final byte BIT_POSITION_OPERATION_STATUS = 12;
    private static final byte BIT_POSITION_PTG_UNAVAILABLE = 16;
    private static final int BIT_POSITION_WARN_LAMP = 0x100;

    PtgStatusParser() {
    }

    private PtgOperationStatus getPtgOperationStatus(byte status) {
        // Keeps bits 2 and 3 and shifts them down, giving a code from 0 to 3; for example status
        // 0x08 gives 8 & 12 = 8, then 8 >> 2 = 2.
        int operation = (status & BIT_POSITION_OPERATION_STATUS) >> 2;
        return PtgOperationStatus.fromCode(operation);
    }

    private boolean isCloseByDriver(byte status) {
        return (status & BIT_POSITION_CLOSE_BY_DRIVER) > 0;
    }

    private boolean isOkForOpen(byte status) {
        return (status & BIT_POSITION_OK_FOR_OPEN) > 0;
    }

    private boolean isPtgUnavailable(byte status) {
        return (status & BIT_POSITION_PTG_UNAVAILABLE) > 0;
    }

    private boolean isPtgWarnlampOn(byte status) {
        return (status & BIT_POSITION_WARN_LAMP) > 0;
    }

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed response
     */

    public PtgStatus parseResponse(byte[] response) {
        PtgStatus.Builder builder;
        // Reading index 75 needs at least 76 bytes, hence the strict greater-than.
        if (response != null && response.length > POSITION_PTG_STATUS) {
            byte status = response[POSITION_PTG_STATUS];

            builder = new PtgStatus.Builder()
                    .setClosedByDriverSw(isCloseByDriver(status))
                    .setPtgUnavailable(isPtgUnavailable(status))
                    .setOkForOpenOperation(isOkForOpen(status))
                    .setPtgWarningLampOn(isPtgWarnlampOn(status))
                    .setOperationStatus(getPtgOperationStatus(status));
        } else {
            Plop.d("[CarStatus] PtgStatus not available.");
            builder = new PtgStatus.Builder();
        }
        return builder.build();
    }
}
