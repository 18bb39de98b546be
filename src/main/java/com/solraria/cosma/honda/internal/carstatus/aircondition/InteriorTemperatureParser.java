/*
 * Turns byte 35 of a status response into an InteriorTemperature. It sorts the reading into sensor
 * error, unsettled, in-range Celsius and invalid cases.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

import com.solraria.cosma.honda.carstatus.aircondition.model.InteriorTemperature;
import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;

/**
 * Parses the interior temperature.
 */
class InteriorTemperatureParser {
    private static final int POSITION_INTERIOR_TEMPERATURE_BYTE = 35;
    private static final int MAX_VALUE_EXPECTED_RANGE = 116;
    private static final byte BYTE_SENSOR_ERROR = (byte) 0xFF;
    private static final byte BYTE_TEMPERATURE_UNSETTLED = (byte) 0xFE;

    static InteriorTemperature parseResponse(byte data[]) {
        InteriorTemperature.Builder builder = new InteriorTemperature.Builder();
        // The signed byte is widened to int, so raw 0xFF becomes -1 and 0xFE becomes -2, which
        // still equal the byte constants; any other raw value of 0x80 or above is negative and
        // reaches the final branch.
        int interiorTemperatureByte = data[POSITION_INTERIOR_TEMPERATURE_BYTE];

        if (interiorTemperatureByte == BYTE_SENSOR_ERROR) {
            builder.setIsTemperatureProvided(false)
                    .setIsSensorError(true)
                    .setTemperature(null);
        } else if (interiorTemperatureByte == BYTE_TEMPERATURE_UNSETTLED) {
            builder.setIsTemperatureProvided(false)
                    .setTemperature(null);
        } else if (interiorTemperatureByte >= 0 && interiorTemperatureByte < MAX_VALUE_EXPECTED_RANGE) {
            // Raw 0 to 115 maps to -30 to 85 degrees Celsius; for example, raw 52 gives 22.
            interiorTemperatureByte = interiorTemperatureByte - 30;
            builder.setTemperature(interiorTemperatureByte)
                    .setIsTemperatureProvided(true)
                    .setTemperatureUnit(TemperatureUnit.CELSIUS);
        } else {
            // Covers raw 116 to 127 and negative values other than -1 and -2; unlike the two
            // earlier no-value branches, this one sets the unit to INVALID.
            builder.setIsTemperatureProvided(false)
                    .setTemperatureUnit(TemperatureUnit.INVALID)
                    .setTemperature(null);
        }

        return builder.build();
    }
}
