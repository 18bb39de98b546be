/*
 * Converts a set-temperature byte into a value and unit. A separate step byte chooses between
 * half-degree Celsius encoding and whole-degree Celsius or Fahrenheit encoding. Input outside
 * every range yields a null temperature with TemperatureUnit.INVALID instead of an exception.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

import androidx.core.util.Pair;

import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;

class TemperatureParser {
    private static final int FULL_STEP_FAHRENHEIT_LOW = 32;
    private static final int FULL_STEP_FAHRENHEIT_HIGH = 60;
    private static final int FULL_STEP_CELSIUS_LOW = 16;
    private static final int FULL_STEP_CELSIUS_HIGH = 31;
    private static final int HALF_STEP_CELSIUS_LOW = 31;
    private static final int HALF_STEP_CELSIUS_HIGH = 63;
    private static final float FAHRENHEIT_ADDITION_VALUE = 26f;
    private static final int HALF_STEP_VALUE = 1;



    /**
     * Treats the given status byte as a temperature and extracts its values.
     *
     * @param temperatureByte the status byte of a car
     * @return a pair of the temperature (Float) and TemperatureUnit (TemperatureUnit)
     */
    static Pair<Float, TemperatureUnit> parseTemperature(byte temperatureByte, byte temperatureByteStep) {
        // Only a step byte of exactly 1 selects half steps; any other value, including 0, uses the
        // full-step ranges.
        if (isHalfStepResolution(temperatureByteStep)) {
            // In half-step mode, a byte outside 31 to 63 returns INVALID without trying the
            // full-step ranges.
            if (isInHalfStepCelsiusRange(temperatureByte)) {
                // Float division keeps the half: raw 45 gives 22.5, and the range 31 to 63 covers
                // 15.5 to 31.5 Celsius.
                return new Pair<>(temperatureByte / 2f, TemperatureUnit.CELSIUS);
            }
        } else {
            // Raw 31 lies in both the full-step Celsius and the half-step ranges; here the Celsius
            // check runs first, so full-step 31 means 31 Celsius.
            if (isInFullStepCelsiusRange(temperatureByte)) {
                return new Pair<>((float) temperatureByte, TemperatureUnit.CELSIUS);
            } else if (isInFullStepFahrenheitRange(temperatureByte)) {
                // Raw 32 to 60 plus 26 gives 58 to 86 Fahrenheit; for example, raw 40 gives 66.
                return new Pair<>(temperatureByte + FAHRENHEIT_ADDITION_VALUE, TemperatureUnit.FAHRENHEIT);
            }
        }
        return new Pair<>(null, TemperatureUnit.INVALID);
    }


    private static boolean isInHalfStepCelsiusRange(byte temperatureByte) {
        return temperatureByte >= HALF_STEP_CELSIUS_LOW && temperatureByte <= HALF_STEP_CELSIUS_HIGH;
    }

    private static boolean isInFullStepCelsiusRange(byte temperatureByte) {
        return temperatureByte >= FULL_STEP_CELSIUS_LOW && temperatureByte <= FULL_STEP_CELSIUS_HIGH;
    }

    private static boolean isInFullStepFahrenheitRange(byte temperatureByte) {
        return temperatureByte >= FULL_STEP_FAHRENHEIT_LOW && temperatureByte <= FULL_STEP_FAHRENHEIT_HIGH;
    }


    private static boolean isHalfStepResolution(byte temperatureByteStep) {
        return temperatureByteStep == HALF_STEP_VALUE;
    }


}
