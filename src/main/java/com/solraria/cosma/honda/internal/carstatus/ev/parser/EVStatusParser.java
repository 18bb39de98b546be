/*
 * Decodes charging and power-supply state from fixed indices 52 to 68 of a car status response
 * into an EVStatus. Range, battery, charge duration, consumption and home/away decoding are handed
 * to the sibling parsers in this package. parseResponse fills the base fields first, then
 * appendCosma15Status adds the field at index 83, which stays null when the response is too short.
 * A new builder is made per call, so one instance holds no state between responses.
 */
package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import com.solraria.cosma.honda.carstatus.ev.model.ChargeMode;
import com.solraria.cosma.honda.carstatus.ev.model.ChargeStatus;
import com.solraria.cosma.honda.carstatus.ev.model.EVStatus;
import com.solraria.cosma.honda.carstatus.ev.model.MileageUnit;
import com.solraria.cosma.honda.carstatus.ev.model.PowerSupplyStatus;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.kaas.logging.Plop;

import java.util.concurrent.TimeUnit;

public class EVStatusParser {

    /**
     * Positions are absolute indices into the whole response. parseResponse needs at least 69
     * bytes, or an ArrayIndexOutOfBoundsException is thrown before the length check in
     * appendCosma15Status is reached.
     */
    private static final int POSITION_LID_OPEN = 52;
    private static final int POSITION_PLUGGED_IN = 53;
    private static final int POSITION_CHARGE_MODE = 54;
    private static final int POSITION_CRUISING_RANGE_FIRST_BYTE = 57;
    private static final int POSITION_CRUISING_RANGE_SECOND_BYTE = 58;
    private static final int POSITION_BATTERY_STATUS = 59;
    private static final int POSITION_POWER_SUPPLY_TIME = 60;
    private static final int POSITION_CHARGE_STATUS = 61;
    private static final int POSITION_POWER_SUPPLY_STATUS = 62;
    private static final int POSITION_MAX_LIMIT_HOME = 63;
    private static final int POSITION_MAX_LIMIT_AWAY = 64;
    private static final int POSITION_EVSE_STATUS = 65;
    private static final int POSITION_FEED_STOP_REASON = 66;

    // COSMA 1.5 Position
    private static final int POSITION_POWER_SUPPLY_AVAILABLE_TIME_NOT_AS_POWER_SUPPLY = 83;

    /**
     * Sets the value and its unit together, so both are null or both are filled. A response of 84
     * or more bytes yields the byte as hours; a shorter one logs and leaves both null.
     */
    private void appendCosma15Status(EVStatus.Builder builder, byte[] source) {

        Integer powerSupplyAvailableTimeNotAsPowerSupply = null;
        TimeUnit unit = null;

        // Only responses long enough to hold the Cosma 1.5 position carry this value
        if (source.length > POSITION_POWER_SUPPLY_AVAILABLE_TIME_NOT_AS_POWER_SUPPLY) {
            // This value is already converted to  hours.
            powerSupplyAvailableTimeNotAsPowerSupply = ByteUtils.unsignedByteToInt(source[POSITION_POWER_SUPPLY_AVAILABLE_TIME_NOT_AS_POWER_SUPPLY]);
            unit = TimeUnit.HOURS;
        } else {
            Plop.d("[CarStatus] Cosma 1.5 EvStatus not available.");
        }

        builder.setPowerSupplyAvailableTimeNotAsPowerSupply(powerSupplyAvailableTimeNotAsPowerSupply)
                .setPowerSupplyAvailableTimeNotAsPowerSupplyTimeUnit(unit);
    }

    public EVStatus parseResponse(byte[] source) {
        EVStatus.Builder builder = new EVStatus.Builder();
        // Indices 55 and 56 are read by RemainingChargeDurationParser, 67 by
        // ConsumptionAsExternalSupplyParser and 68 by HomeAwayInfoParser, which is why those
        // parsers receive the whole buffer rather than single bytes.
        builder.setLidIsOpen(ByteUtils.isSet(source[POSITION_LID_OPEN]))
                .setIsPluggedIn(ByteUtils.isSet(source[POSITION_PLUGGED_IN]))
                .setChargeMode(ChargeMode.fromByte(source[POSITION_CHARGE_MODE]))
                .setRemainingChargeDuration(RemainingChargeDurationParser.parseChargeDuration(source))
                .setCruisingRangeWithACOff(CruisingRangeParser.parseResponse(
                        source[POSITION_CRUISING_RANGE_FIRST_BYTE],
                        source[POSITION_CRUISING_RANGE_SECOND_BYTE],
                        MileageUnit.KM,
                        true))
                .setBatteryStatus(BatteryStatusParser.parseResponse(source[POSITION_BATTERY_STATUS]))
                .setPowerSupplyAvailableTimeAsPowerSupply(ByteUtils.unsignedByteToInt(source[POSITION_POWER_SUPPLY_TIME]))
                .setChargeStatus(ChargeStatus.fromByte(source[POSITION_CHARGE_STATUS]))
                .setPowerSupplyStatus(PowerSupplyStatus.fromByte(source[POSITION_POWER_SUPPLY_STATUS]))
                .setMaxLimitHome(ByteUtils.optionalFromByte(source[POSITION_MAX_LIMIT_HOME]))
                .setMaxLimitAway(ByteUtils.optionalFromByte(source[POSITION_MAX_LIMIT_AWAY]))
                .setEvseStatus(ByteUtils.isSet(source[POSITION_EVSE_STATUS]))
                .setFeedStopReason(ByteUtils.optionalFromByte(source[POSITION_FEED_STOP_REASON]))
                .setConsumptionAsExternalSupply(ConsumptionAsExternalSupplyParser.parseData(source))
                .setHomeAwayInfo(HomeAwayInfoParser.parseData(source));
        // Runs after the base fields, so a short response still gives a full base status with only
        // the extra fields null.
        appendCosma15Status(builder, source);
        return builder.build();
    }

}
