/*
 * Maps the byte at index 68 of the response to a HomeAwayInfo value: 1 is home, 2 is away, and 0
 * or any other byte yields NOT_DETERMINED. All members are static and the private constructor
 * blocks instantiation.
 */
package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import com.solraria.cosma.honda.carstatus.ev.model.HomeAwayInfo;

public final class HomeAwayInfoParser {

    // Data definition for POSITION_HOME_AWAY_INFO
    private static final byte ID_NOT_DETERMINED = 0;
    private static final byte ID_HOME = 1;
    private static final byte ID_AWAY = 2;
    private static final int POSITION_HOME_AWAY_INFO = 68;

    private HomeAwayInfoParser() {
        //hide ctor
    }

    public static HomeAwayInfo parseData(byte[] source) {
        byte raw = source[POSITION_HOME_AWAY_INFO];
        switch (raw) {
            case ID_HOME:
                return HomeAwayInfo.HOME;
            case ID_AWAY:
                return HomeAwayInfo.AWAY;
            default:
                return HomeAwayInfo.NOT_DETERMINED;
        }
    }
}
