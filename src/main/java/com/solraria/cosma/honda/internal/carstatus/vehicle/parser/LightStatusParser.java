/*
 * Reads eight light flags from consecutive bytes 5 to 12 of a car status response, one whole byte
 * per flag tested with ByteUtils.isSet, and collects them in a LightStatus.
 */
package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import com.solraria.cosma.honda.carstatus.vehicle.model.LightStatus;
import com.solraria.cosma.honda.util.ByteUtils;

/**
 * Parser to obtain light status for individual lights from the car status response.
 */
public class LightStatusParser {

    /**
     * The indices are not declared in order: hazard and small-light switches sit at 5 and 6,
     * before the low and high head-light switches at 7 and 8, followed by the three relays at 9 to
     * 11 and auto at 12.
     */
    private static final int POSITION_HEAD_LIGHT_LOW = 7;
    private static final int POSITION_HEAD_LIGHT_HIGH = 8;
    private static final int POSITION_HAZARD_SWITCH = 5;
    private static final int POSITION_SMALL_LIGHT_SWITCH = 6;
    private static final int POSITION_SMALL_LIGHT_RELAY = 9;
    private static final int POSITION_HEAD_LIGHT_LOW_RELAY = 10;
    private static final int POSITION_HEAD_LIGHT_HIGH_RELAY = 11;
    private static final int POSITION_HEAD_LIGHT_AUTO = 12;

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */

    public static LightStatus parseResponse(byte[] response) {
        // No length check is made, so a response shorter than 13 bytes throws
        // ArrayIndexOutOfBoundsException.
        return new LightStatus.Builder()
                .setHazardSwitch(ByteUtils.isSet(response[POSITION_HAZARD_SWITCH]))
                .setSmallLightSwitch(ByteUtils.isSet(response[POSITION_SMALL_LIGHT_SWITCH]))
                .setHeadLightLowSwitch(ByteUtils.isSet(response[POSITION_HEAD_LIGHT_LOW]))
                .setHeadLightHighSwitch(ByteUtils.isSet(response[POSITION_HEAD_LIGHT_HIGH]))
                .setSmallLightRelayOn(ByteUtils.isSet(response[POSITION_SMALL_LIGHT_RELAY]))
                .setHeadLightLowRelayOn(ByteUtils.isSet(response[POSITION_HEAD_LIGHT_LOW_RELAY]))
                .setHeadLightHighRelayOn(ByteUtils.isSet(response[POSITION_HEAD_LIGHT_HIGH_RELAY]))
                .setHeadLightAutoOn(ByteUtils.isSet(response[POSITION_HEAD_LIGHT_AUTO]))
                .build();
    }
}
