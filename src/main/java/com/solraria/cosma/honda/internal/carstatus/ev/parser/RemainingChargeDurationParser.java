/*
 * Combines bytes 55 and 56 of the response into one integer and returns twice that value, so a
 * combined value of 30 returns 60. The buffer must hold at least 57 bytes.
 */
package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import com.solraria.cosma.honda.util.ByteUtils;

public class RemainingChargeDurationParser {

    private final static int REMAINING_CHARGE_DURATION_MULTIPLIER = 2;

    private static final int POSITION_FIRST_BYTE = 55;
    private static final int POSITION_SECOND_BYTE = 56;

    public static int parseChargeDuration(byte[] dataByte) {
        byte byte1 = dataByte[POSITION_FIRST_BYTE];
        byte byte2 = dataByte[POSITION_SECOND_BYTE];

        int chargeDuration = ByteUtils.combineTwoBytesToInt(byte1, byte2);
        return REMAINING_CHARGE_DURATION_MULTIPLIER * chargeDuration;
    }

}
