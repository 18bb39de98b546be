package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import com.solraria.cosma.honda.carstatus.vehicle.model.WindowStatus;
import com.solraria.cosma.honda.util.ByteUtils;

/**
 * Parser to obtain window status for individual windows from the car status response.
 */
public class WindowStatusParser {

    /**
     * One byte per window at indices 18 to 21; the response must reach index 21 or indexing
     * throws.
     */
    private static final int POSITION_RL_WINDOW = 21;
    private static final int POSITION_RR_WINDOW = 20;
    private static final int POSITION_AS_WINDOW = 19;
    private static final int POSITION_DR_WINDOW = 18;

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */

    public static WindowStatus parseResponse(byte[] response) {
        // The setters run in index order 18 to 21, the reverse of the declarations above.
        return new WindowStatus.Builder()
                .setDriverWindow(ByteUtils.isSet(response[POSITION_DR_WINDOW]))
                .setAssistantWindow(ByteUtils.isSet(response[POSITION_AS_WINDOW]))
                .setRearRightWindow(ByteUtils.isSet(response[POSITION_RR_WINDOW]))
                .setRearLeftWindow(ByteUtils.isSet(response[POSITION_RL_WINDOW]))
                .build();
    }
}
