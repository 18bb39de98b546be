package com.solraria.cosma.honda.internal.guidancedisplay;

import com.solraria.cosma.honda.guidancedisplay.GuidanceDisplayStatus;
import com.solraria.cosma.honda.util.ByteUtils;

/**
 * Parser to parse the data to get information about the current status of the guidance display.
 *
 */
public class GuidanceDisplayStatusParser {
    private static final int POSITION_DATA = 2;


    public GuidanceDisplayStatus parseResponse(final byte[] data){
        // Bytes 0 and 1 are skipped. The data must hold at least three bytes, else
        // ArrayIndexOutOfBoundsException.
        byte guidanceDisplayOnByte = data[POSITION_DATA];

        return new GuidanceDisplayStatus.Builder()
                .setGuidanceDisplayOn(ByteUtils.byteToBoolean(guidanceDisplayOnByte))
                .build();
    }
}
