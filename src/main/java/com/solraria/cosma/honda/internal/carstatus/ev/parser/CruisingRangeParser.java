/*
 * Decodes a two-byte range. When the first byte is 7, a second byte of 253, 254 or 255 marks
 * exceeds-maximum, no-indication or indefinite. Any other pair is combined into a numeric range,
 * and every result carries the given unit.
 */
package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import com.solraria.cosma.honda.carstatus.ev.model.MileageUnit;
import com.solraria.cosma.honda.carstatus.ev.model.VehicleRange;
import com.solraria.cosma.honda.util.ByteUtils;

public class CruisingRangeParser {

    private static final byte EXCEEDS_MAXIMUM_BYTE = (byte) 253;
    private static final byte NO_INDICATION = (byte) 254;
    private static final byte IS_INDEFINITE_BYTE = (byte) 255;
    private static final byte EXPECTED_FIRST_BYTE = (byte) 7;

    public static VehicleRange parseResponse(byte source1, byte source2, MileageUnit unit, boolean maxRangeExceeding) {
        VehicleRange.Builder resultBuilder = new VehicleRange.Builder();
        resultBuilder.setRemainingRangeUnit(unit);
        // The exceeds-maximum marker counts only when maxRangeExceeding is true; otherwise 7 and
        // 253 fall through to combineTwoBytesToInt as an ordinary range value.
        if (maxRangeExceeding && source2 == EXCEEDS_MAXIMUM_BYTE
                && source1 == EXPECTED_FIRST_BYTE) {
            resultBuilder.setExceedsMaximum(true);
        } else if (source2 == NO_INDICATION && source1 == EXPECTED_FIRST_BYTE) {
            resultBuilder.setNoIndication(true);
        } else if (source2 == IS_INDEFINITE_BYTE && source1 == EXPECTED_FIRST_BYTE) {
            resultBuilder.setIsIndefinite(true);
        } else {
            resultBuilder.setRemainingRange(ByteUtils.combineTwoBytesToInt(source1, source2));
        }
        return resultBuilder.build();
    }
}
