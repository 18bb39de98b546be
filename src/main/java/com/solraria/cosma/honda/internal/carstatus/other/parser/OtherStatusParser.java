/*
 * Decodes bytes 69 to 72 of the car status response into an OtherCarStatus, one byte per field.
 * Each byte goes to the matching enum fromByte, or to PreAcRemainingTimeParser for the pre-AC
 * remaining time.
 */
package com.solraria.cosma.honda.internal.carstatus.other.parser;

import com.solraria.cosma.honda.carstatus.other.model.BatteryWarmUpStatus;
import com.solraria.cosma.honda.carstatus.other.model.OtherCarStatus;
import com.solraria.cosma.honda.carstatus.other.model.PowerDisplayCondition;
import com.solraria.cosma.honda.carstatus.other.model.VehicleSpeed;

public class OtherStatusParser {

    /**
     * These are absolute indices into the response, so the buffer needs at least 73 bytes or
     * parseResponse throws ArrayIndexOutOfBoundsException. A new builder is used per call, so the
     * parser keeps no state.
     */
    private static final int POS_POWER_DISPLAY_CONDITION = 69;
    private static final int POS_VEHICLE_SPEED = 70;
    private static final int POS_BATTERY_WARM_UP_STATUS = 71;
    private static final int POS_PRE_AC_REMAINING_TIME = 72;

    public OtherCarStatus parseResponse(byte[] source) {
        return new OtherCarStatus.Builder()
                .setPowerDisplayCondition(PowerDisplayCondition.fromByte(source[POS_POWER_DISPLAY_CONDITION]))
                .setVehicleSpeed(VehicleSpeed.fromByte(source[POS_VEHICLE_SPEED]))
                .setBatteryWarmUpStatus(BatteryWarmUpStatus.fromByte(source[POS_BATTERY_WARM_UP_STATUS]))
                .setPreAcRemainingTime(PreAcRemainingTimeParser.parse(source[POS_PRE_AC_REMAINING_TIME]))
                .build();
    }
}
