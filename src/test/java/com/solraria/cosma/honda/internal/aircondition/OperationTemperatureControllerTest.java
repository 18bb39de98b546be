/*
 * buildOperationTemperature returns a reactive result: 20 °C gives the byte 19, while 144 °C and
 * 314 °F end in an IllegalArgumentException delivered as an error rather than thrown.
 */
package com.solraria.cosma.honda.internal.aircondition;

import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;

import org.junit.Test;

public class OperationTemperatureControllerTest {
    @Test
    public void aTemperatureFarAboveTheRangeIsRefusedInBothUnits() {
        OperationTemperatureController.buildOperationTemperature(20f, TemperatureUnit.CELSIUS).test().assertValue((byte) 19);
        OperationTemperatureController.buildOperationTemperature(144f, TemperatureUnit.CELSIUS).test()
                .assertError(IllegalArgumentException.class);
        OperationTemperatureController.buildOperationTemperature(314f, TemperatureUnit.FAHRENHEIT).test()
                .assertError(IllegalArgumentException.class);
    }
}
