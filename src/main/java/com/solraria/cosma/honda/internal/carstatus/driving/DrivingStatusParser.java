/*
 * Builds a DrivingStatus from a status response. Three two-byte distances at indexes 45 to 51
 * share the unit in byte 47, and CruisingRangeParser decodes each one. An optional battery warm-up
 * time from byte 82 is then added on the same builder when the response is long enough. The input
 * must hold at least 52 bytes for the base fields.
 */
package com.solraria.cosma.honda.internal.carstatus.driving;

import com.solraria.cosma.honda.carstatus.driving.model.DrivingStatus;
import com.solraria.cosma.honda.carstatus.ev.model.MileageUnit;
import com.solraria.cosma.honda.internal.carstatus.ev.parser.CruisingRangeParser;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.kaas.logging.Plop;

import java.util.concurrent.TimeUnit;

public class DrivingStatusParser {
    private static final int POSITION_REMAINING_MILEAGE_BYTE_ONE = 45;
    private static final int POSITION_REMAINING_MILEAGE_BYTE_TWO = 46;
    private static final int POSITION_MILEAGE_UNIT = 47;
    private static final int POSITION_CRUISING_DISTANCE_BYTE_ONE = 48;
    private static final int POSITION_CRUISING_DISTANCE_BYTE_TWO = 49;
    private static final int POSITION_EV_RANGE_BYTE_ONE = 50;
    private static final int POSITION_EV_RANGE_BYTE_TWO = 51;
    private static final int POSITION_BATTERY_WARMUP_REMAINING_TIME = 82;


    /**
     * Package-private; DrivingStatusParser_Factory in this package creates instances.
     */
    DrivingStatusParser() {
    }

    private void appendCosma15Status(DrivingStatus.Builder builder, byte[] data) {
        TimeUnit warmUpRemainingTimeUnit;
        // Index 82 exists only when the length is at least 83, so shorter responses get a null
        // time and a null unit instead of an out-of-bounds read.
        if (data.length <= 82) {  // Cosma 1.0
            Plop.d("[CarStatus] Cosma 1.5 DrivingStatus not available.");
            warmUpRemainingTimeUnit = null;
            builder.setBatteryWarmUpRemainingTime(null);
        } else {
            // Read unsigned, giving 0 to 255 minutes; the unit is set to MINUTES alongside it.
            builder.setBatteryWarmUpRemainingTime(ByteUtils.unsignedByteToInt(data[POSITION_BATTERY_WARMUP_REMAINING_TIME]));
            warmUpRemainingTimeUnit = TimeUnit.MINUTES;
        }
        // The unit is set once after the branch, so the time and unit are either both null or both
        // filled.
        builder.setBatteryWarmUpRemainingTimeUnit(warmUpRemainingTimeUnit);
    }

    public DrivingStatus parseResponse(byte[] data) {
        DrivingStatus.Builder builder = new DrivingStatus.Builder();

        // One unit byte applies to all three distances decoded below.
        MileageUnit mileageUnit = MileageUnit.fromByte(data[POSITION_MILEAGE_UNIT]);

        builder.setRemainingMileage(CruisingRangeParser.parseResponse(
                data[POSITION_REMAINING_MILEAGE_BYTE_ONE],
                data[POSITION_REMAINING_MILEAGE_BYTE_TWO],
                mileageUnit,
                false));

        builder.setCruisingDistance(CruisingRangeParser.parseResponse(
                data[POSITION_CRUISING_DISTANCE_BYTE_ONE],
                data[POSITION_CRUISING_DISTANCE_BYTE_TWO],
                mileageUnit,
                false));


        // Only this call passes true as the last argument; the remaining mileage and cruising
        // distance calls pass false.
        builder.setEvRange(CruisingRangeParser.parseResponse(
                data[POSITION_EV_RANGE_BYTE_ONE],
                data[POSITION_EV_RANGE_BYTE_TWO],
                mileageUnit,
                true));

        appendCosma15Status(builder, data);
        return builder.build();
    }
}
