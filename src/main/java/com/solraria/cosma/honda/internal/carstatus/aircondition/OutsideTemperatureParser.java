/*
 * Decodes the outside temperature from byte 42 and its unit from byte 41. The raw value is sorted
 * into undefined, not displayed, or an actual temperature, and the unit is set in every case.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

import com.solraria.cosma.honda.carstatus.aircondition.model.DisplayStatus;
import com.solraria.cosma.honda.carstatus.aircondition.model.OutsideTemperature;
import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;
import com.solraria.cosma.honda.util.ByteUtils;

/**
 * Parses outside temperature.
 */
class OutsideTemperatureParser {
    private static final int POS_TEMPERATURE_UNIT = 41;
    private static final int POS_TEMPERATURE = 42;
    private static final int VALUE_UNDEFINED = 0xFF;
    private static final int MIN_NO_DISPLAY_VALUE = 0xAC;
    private static final int MAX_NO_DISPLAY_VALUE = 0xFE;
    private static final int TEMP_OFFSET = 40;

    static OutsideTemperature parseResponse(byte[] data) {
        TemperatureUnit unit = TemperatureUnit.fromByte(data[POS_TEMPERATURE_UNIT]);
        // Read unsigned so that the 0xAC to 0xFF checks compare against 172 to 255 rather than
        // against negative numbers.
        int temperature = ByteUtils.unsignedByteToInt(data[POS_TEMPERATURE]);

        OutsideTemperature.Builder builder = new OutsideTemperature.Builder()
                .setTemperatureUnit(unit);

        if (temperature == VALUE_UNDEFINED) {
            builder.setDisplayStatus(DisplayStatus.UNDEFINED);
        } else if (temperature >= MIN_NO_DISPLAY_VALUE && temperature <= MAX_NO_DISPLAY_VALUE) {
            builder.setDisplayStatus(DisplayStatus.NO_DISPLAY);
        } else {
            // Raw 0 to 171 becomes -40 to 131 after subtracting 40; for example, raw 65 gives 25.
            // This branch sets no display status, and the first two branches set no temperature.
            builder.setTemperature(temperature - TEMP_OFFSET);
        }
        return builder.build();
    }
}
