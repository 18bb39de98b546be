package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

/**
 * Native unit code; the byte values must stay unique because fromByte returns the first match.
 */
@Keep
public enum TemperatureUnit
{
    // ----------------------
    // Enum definition
    // ----------------------
    CELSIUS((byte)    0x00),
    FAHRENHEIT((byte) 0x01),
    /**
     * 0xff casts to byte -1, so fromByte((byte) 0xff) and any unknown byte both yield INVALID.
     */
    INVALID((byte)    0xff);

    private final byte nativeStatus;

    TemperatureUnit(final byte nativeStatus)
    {
        this.nativeStatus = nativeStatus;
    }
    // ----------------------
    // Enum definition end
    // ----------------------

    /**
     * Obtains the enum that corresponds to the given byte value.
     * @param  nativeStatus Byte value representing the requested enum.
     * @return              Corresponding enum for byte value, invalid otherwise.
     */
    public static TemperatureUnit fromByte(final byte nativeStatus)
    {
        for (TemperatureUnit status : TemperatureUnit.values())
        {
            if (status.nativeStatus == nativeStatus)
            {
                return status;
            }
        }

        return INVALID;
    }

    /**
     * Convert temperature from this unit to a given unit {@link TemperatureUnit}
     * Actual valid conversions: Celsius to Fahrenheit or Fahrenheit to Celsius
     * @param  value    temperature value
     * @param  newUnit  unit, to which the temperature is converted
     * @return          converted temperature value
     */
    public float toUnit(float value, TemperatureUnit newUnit)
    {
        float temperature = value;

        // Only CELSIUS to FAHRENHEIT and back convert; a same unit, INVALID source or INVALID
        // target returns the value unchanged.
        if (this == CELSIUS)
        {
            if (newUnit == FAHRENHEIT)
            {
                // Example: 20 °C gives 20 * 9 / 5 + 32 = 68 °F.
                temperature = ((temperature * 9.0f) / 5.0f) + 32.0f;
            }
        }
        else if (this == FAHRENHEIT)
        {
            if (newUnit == CELSIUS)
            {
                // Example: 68 °F gives (68 - 32) * 5 / 9 = 20 °C; float rounding can leave small
                // errors after a round trip.
                temperature = (temperature - 32.0f) * 5.0f / 9.0f;
            }
        }
        return temperature;
    }
}
