/*
 * Decodes the single ResSetting5 byte of a longer Cosma 1.5 response into a mode plus a
 * temperature and its unit. Both the mode and the temperature are read from that same byte.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

import androidx.core.util.Pair;

import com.solraria.cosma.honda.carstatus.aircondition.model.ResSetting5;
import com.solraria.cosma.honda.carstatus.aircondition.model.ResSetting5Mode;
import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;

/**
 * Parse the data for ResSetting5 (Cosma 1.5)
 */

class ResSetting5Parser {
    private static final byte CELSIUS_LOW_VALUE = (byte) 0x0A;
    private static final byte CELSIUS_HIGH_VALUE = (byte) 0x2A;
    private static final byte FAHRENHEIT_LOW_VALUE = (byte) 0x30;
    private static final byte FAHRENHEIT_HIGH_VALUE = (byte) 0x4C;
    private static final float CELSIUS_OFFSET = 10.5f;
    private static final float CELSIUS_HALF_STEP = 2.0f;
    private static final float FAHRENHEIT_OFFSET = 10.0f;

    static ResSetting5 parseResponse(byte data) {
        // ResSetting5Mode.fromByte and parseTemperature read the same raw byte, so a value outside
        // both temperature ranges still yields a mode, alongside a null temperature and an INVALID
        // unit.
        Pair<Float, TemperatureUnit> parsedTemperatureData = parseTemperature(data);
        return new ResSetting5.Builder()
                .setResSetting5Mode(ResSetting5Mode.fromByte(data))
                .setResSetting5Temperature(parsedTemperatureData.first)
                .setResSetting5TemperatureUnit(parsedTemperatureData.second)
                .build();
    }

    /**
     * Treats the given status byte as a temperature and extracts its values.
     *
     * @param temperatureByte the status byte of a car
     * @return a pair of the temperature (Float) and TemperatureUnit (TemperatureUnit)
     */
    private static Pair<Float, TemperatureUnit> parseTemperature(byte temperatureByte) {
        // The comparisons use the signed byte, so raw values of 0x80 and above are negative and
        // fall through to INVALID.
        if (temperatureByte >= CELSIUS_LOW_VALUE && temperatureByte <= CELSIUS_HIGH_VALUE) {
            // Dividing by a float keeps half degrees: raw 0x0A (10) gives 10/2 + 10.5 = 15.5, and
            // raw 0x2A (42) gives 31.5 Celsius.
            Float temperature = (temperatureByte / CELSIUS_HALF_STEP) + CELSIUS_OFFSET;
            return new Pair<>(temperature, TemperatureUnit.CELSIUS);
        } else if (temperatureByte >= FAHRENHEIT_LOW_VALUE && temperatureByte <= FAHRENHEIT_HIGH_VALUE) {
            // Raw 0x30 (48) to 0x4C (76) maps to 58 to 86 degrees Fahrenheit.
            Float temperature = (float)temperatureByte + FAHRENHEIT_OFFSET;
            return new Pair<>(temperature, TemperatureUnit.FAHRENHEIT);
        } else {
            return new Pair<>(null, TemperatureUnit.INVALID);
        }
    }
}
