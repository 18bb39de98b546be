/*
 * Sorts a single battery byte into three cases. Values 0 to 100 are a received percentage, the
 * byte 255 means data is still being received, and anything else means not received.
 */
package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import com.solraria.cosma.honda.carstatus.ev.model.BatteryCommunicationStatus;
import com.solraria.cosma.honda.carstatus.ev.model.BatteryStatus;
import com.solraria.cosma.honda.util.ByteUtils;

public class BatteryStatusParser {

    private static final byte RECEIVING_BYTE = (byte) 255;

    /**
     * Compares the signed byte, so raw values 128 to 255 are negative here and fall outside the
     * range.
     */
    private static boolean isInPercentRange(byte source) {
        return source >= 0 && source <= 100;
    }

    public static BatteryStatus parseResponse(byte source) {
        BatteryStatus.Builder builder = new BatteryStatus.Builder();
        if (isInPercentRange(source)) {
            builder.setRemainingBatteryInPercent(ByteUtils.unsignedByteToInt(source));
            builder.setBatteryCommunicationStatus(BatteryCommunicationStatus.RECEIVED);
        } else {
            // (byte) 255 equals -1, so this matches a raw 0xFF.
            if (source == RECEIVING_BYTE) {
                builder.setBatteryCommunicationStatus(BatteryCommunicationStatus.RECEIVING);
            } else {
                builder.setBatteryCommunicationStatus(BatteryCommunicationStatus.NOT_RECEIVED);
            }
        }
        return builder.build();
    }
}
