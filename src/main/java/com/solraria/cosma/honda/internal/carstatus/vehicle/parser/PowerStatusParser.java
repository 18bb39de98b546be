package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import com.solraria.cosma.honda.carstatus.vehicle.model.PowerStatus;
import com.solraria.cosma.honda.util.ByteUtils;

/**
 * Parser to obtain power status for individual power sources from the car status response.
 */
public class PowerStatusParser {

    /**
     * Byte 2 packs two flags; bytes 3 and 4 are each read as a whole byte.
     */
    private static final int BYTE_POSITION = 2;
    private static final int STOP_SW_BYTE_POSITION = 3;
    private static final int DRIVABLE_BYTE_POSITION = 4;

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */

    public static PowerStatus parseResponse(byte[] response) {
        final byte powerModeByte = response[BYTE_POSITION];
        final byte stopSwByte = response[STOP_SW_BYTE_POSITION];
        final byte drivableByte = response[DRIVABLE_BYTE_POSITION];

        // Bit 0 is ACC and bit 1 is ignition; they are independent, so 0x03 sets both and 0x00
        // sets neither.
        final boolean accOn = (powerModeByte & 0x1) > 0;
        final boolean ignitionOn = (powerModeByte & 0x2) > 0;
        return new PowerStatus.Builder()
                .setAccOn(accOn)
                .setIgnitionOn(ignitionOn)
                .setStopOn(ByteUtils.isSet(stopSwByte))
                .setDrivable(ByteUtils.isSet(drivableByte))
                .build();
    }
}
