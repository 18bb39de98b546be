/*
 * Builds the Operation settings from bytes 39, 40, 43 and 44 of a status response.
 * TemperatureParser turns the temperature byte and its step byte into a value and unit. The fan
 * state and control mode are decoded directly from their own bytes.
 */
package com.solraria.cosma.honda.internal.carstatus.aircondition;

import androidx.core.util.Pair;

import com.solraria.cosma.honda.carstatus.aircondition.model.ControlMode;
import com.solraria.cosma.honda.carstatus.aircondition.model.FanState;
import com.solraria.cosma.honda.carstatus.aircondition.model.Operation;
import com.solraria.cosma.honda.carstatus.aircondition.model.OperationMode;
import com.solraria.cosma.honda.carstatus.aircondition.model.TemperatureUnit;

/**
 * Parses operation settings.
 */
class OperationParser {
    private static final int POSITION_FAN_STATE_BYTE = 39;
    private static final int POSITION_CONTROL_MODE_BYTE = 40;
    private static final int POSITION_TEMPERATURE_BYTE = 43;
    private static final int POSITION_TEMPERATURE_STEP_BYTE = 44;

    static Operation parseResponse(byte[] data) {
        // The bytes are widened to int and cast back to byte before use, which gives back the
        // original values unchanged.
        int temperatureRawValueByte = data[POSITION_TEMPERATURE_BYTE];
        int temperatureStepRawValueByte = data[POSITION_TEMPERATURE_STEP_BYTE];
        Pair<Float, TemperatureUnit> parsedTemperatureData =
                TemperatureParser.parseTemperature((byte)temperatureRawValueByte, (byte)temperatureStepRawValueByte);
        return new Operation.Builder()
                .setTemperature(parsedTemperatureData.first)
                .setTemperatureUnit(parsedTemperatureData.second)
                .setOperationMode(OperationMode.fromByte((byte) temperatureRawValueByte))
                .setFanState(FanState.fromByte(data[POSITION_FAN_STATE_BYTE]))
                .setControlMode(ControlMode.fromByte(data[POSITION_CONTROL_MODE_BYTE]))
                .build();
    }
}
