/*
 * Turns a requested temperature and unit into the one-byte payload of the temperature request, or
 * fails with IllegalArgumentException. It fails when the unit is INVALID or when the encoded byte
 * falls outside the accepted range for that unit. The work happens inside Single.create, so
 * nothing is computed until subscription and each subscription recomputes. Each branch encodes and
 * clamps first, then range-checks the encoded byte rather than the input float.
 */
package com.solraria.cosma.honda.internal.aircondition;

import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

class OperationTemperatureController {
    private static final int CELSIUS_MAX_VALUE = 42;
    private static final int CELSIUS_MIN_VALUE = 10;
    private static final int FAHRENHEIT_MAX_VALUE = 76;
    private static final int FAHRENHEIT_MIN_VALUE = 48;

    OperationTemperatureController() {
    }

    static Single<Byte> buildOperationTemperature(float temperature, TemperatureUnit temperatureUnit) {
        return Single.create((SingleOnSubscribe<Byte>) emitter -> {
            if (TemperatureUnit.INVALID.equals(temperatureUnit)) {
                emitter.onError(new IllegalArgumentException("INVALID is not a valid unit for TemperatureUnit"));
            } else if (TemperatureUnit.CELSIUS.equals(temperatureUnit)) {
                byte calcByteOfCelsiusTemperature = calcByteOfCelsiusTemperature(temperature);
                // For example, 22.0 C gives 44 - 31 + 10 = 23, which is accepted. 31.5 C gives 42,
                // the maximum, while 15.0 C gives 9 and is rejected.
                if (calcByteOfCelsiusTemperature < CELSIUS_MIN_VALUE || calcByteOfCelsiusTemperature > CELSIUS_MAX_VALUE) {
                    emitter.onError(new IllegalArgumentException("The temperature must be between 15.5 C and 31.5 C"));
                } else {
                    emitter.onSuccess(Byte.valueOf(calcByteOfCelsiusTemperature));
                }
            } else if (TemperatureUnit.FAHRENHEIT.equals(temperatureUnit)) {
                byte calcByteOfFahrenheitTemperature = calcByteOfFahrenheitTemperature(temperature);
                // For example, 72 F gives 72 - 58 + 48 = 62, and 86 F gives 76, the maximum. 57 F
                // gives 47 and is rejected.
                if (calcByteOfFahrenheitTemperature < FAHRENHEIT_MIN_VALUE || calcByteOfFahrenheitTemperature > FAHRENHEIT_MAX_VALUE) {
                    emitter.onError(new IllegalArgumentException("The temperature must be between 58 F and 86 F"));
                } else {
                    emitter.onSuccess(Byte.valueOf(calcByteOfFahrenheitTemperature));
                }
            }
        });
    }

    // Half-degree steps, 15.5 C maps to 10.
    private static byte calcByteOfCelsiusTemperature(float temperature) {
        // The int cast truncates toward zero. 22.3 C gives 23.6 and becomes 23, the same byte as
        // 22.0 C. 31.9 C gives 42.8 and becomes 42, so it is still accepted.
        return clampToByte((int) (temperature * 2.0f - 31.0f + 10.0f));
    }

    // One-degree steps, 58 F maps to 48.
    private static byte calcByteOfFahrenheitTemperature(float temperature) {
        // Truncation applies here too: 86.9 F gives 76.9 and becomes 76, so it is accepted as 86
        // F.
        return clampToByte((int) (temperature - 58.0f + 48.0f));
    }

    // Clamped rather than wrapped, so a value far out of range stays out of range.
    private static byte clampToByte(int value) {
        return (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, value));
    }
}
