package com.solraria.cosma.honda.internal.carstatus.security.parser;

import com.solraria.cosma.honda.carstatus.security.model.LockingStatus;
import com.solraria.cosma.honda.util.ByteUtils;

import java.util.BitSet;

/**
 * Parser to obtain Locking status for individual doors from the car status response.
 */
class LockingStatusParser {

    /**
     * All door lock flags come from this one byte, so the response needs at least 32 bytes or
     * indexing throws.
     */
    private static final int POSITION_STATUS_BYTE = 31;
    /**
     * Bit indices within the status byte; index 0 is not read. RD and RA sit at 3 and 4 even
     * though the builder below sets RA first.
     */
    private static final int POSITION_DR_DOOR = 1;
    private static final int POSITION_AS_DOOR = 2;
    private static final int POSITION_RD_DOOR = 3;
    private static final int POSITION_RA_DOOR = 4;
    private static final int POSITION_TRUNK = 5;

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */
    public static LockingStatus parseResponse(byte[] response) {
        // No null or length check here, unlike the PTG parser.
        BitSet relevantRestraintBits = ByteUtils.getBitset(response[POSITION_STATUS_BYTE]);

        return new LockingStatus.Builder()
                .setDriverDoor(relevantRestraintBits.get(POSITION_DR_DOOR))
                .setAssistantDoor(relevantRestraintBits.get(POSITION_AS_DOOR))
                .setRearAssistantDoor(relevantRestraintBits.get(POSITION_RA_DOOR))
                .setRearDriverDoor(relevantRestraintBits.get(POSITION_RD_DOOR))
                .setTrunk(relevantRestraintBits.get(POSITION_TRUNK))
                .build();
    }
}
