package com.solraria.cosma.honda.internal.carstatus.security.parser;

import com.solraria.cosma.honda.carstatus.security.model.SecurityStatus;
import com.solraria.cosma.honda.util.ByteUtils;

/**
 * Parser to obtain security status from the car status response.
 */
public class SecurityStatusParser {

    /**
     * Each flag takes a whole byte; with the locking byte at 31, bytes 31 to 34 must all be
     * present.
     */
    private static final int POSITION_PANIC_MODE_ON = 32;
    private static final int POSITION_MODE_ONE = 33;
    private static final int POSITION_MODE_TWO = 34;

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */

    public SecurityStatus parseResponse(byte[] response) {
        // A response shorter than 35 bytes throws ArrayIndexOutOfBoundsException instead of giving
        // defaults.
        return new SecurityStatus.Builder()
                .setLockingStatus(LockingStatusParser.parseResponse(response))
                .setPanicMode(ByteUtils.isSet(response[POSITION_PANIC_MODE_ON]))
                .setSET1Mode(ByteUtils.isSet(response[POSITION_MODE_ONE]))
                .setSET2Mode(ByteUtils.isSet(response[POSITION_MODE_TWO]))
                .build();
    }
}
