package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import com.solraria.cosma.honda.carstatus.vehicle.model.DoorOpenStatus;
import com.solraria.cosma.honda.util.ByteUtils;

/**
 * Parser to obtain door open status for individual doors from the car status response.
 */
public class DoorOpenStatusParser {

    /**
     * One byte per opening, at indices 13 to 17; the response must reach index 17 or indexing
     * throws.
     */
    private static final int POSITION_DR = 13;
    private static final int POSITION_AS = 14;
    private static final int POSITION_RD = 15;
    private static final int POSITION_RA = 16;
    private static final int POSITION_TRUNK = 17;

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */
    public static DoorOpenStatus parseResponse(byte[] response) {
        return new DoorOpenStatus.Builder()
                .setDriverDoor(ByteUtils.isSet(response[POSITION_DR]))
                .setAssistantDoor(ByteUtils.isSet(response[POSITION_AS]))
                .setRearDriverDoor(ByteUtils.isSet(response[POSITION_RD]))
                .setRearAssistantDoor(ByteUtils.isSet(response[POSITION_RA]))
                .setTrunk(ByteUtils.isSet(response[POSITION_TRUNK]))
                .build();
    }
}
