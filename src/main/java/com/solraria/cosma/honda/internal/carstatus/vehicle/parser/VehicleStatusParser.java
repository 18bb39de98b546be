/*
 * Builds a VehicleStatus from one car status response by handing the same array to the door,
 * light, power, window and location sub-parsers, adding the hood byte, and then appending the
 * extended fields at bytes 76 to 78. Those extended fields get fixed defaults when the response
 * ends before byte 78, while the earlier reads assume at least 31 bytes and are not guarded.
 */
package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import com.solraria.cosma.honda.carstatus.vehicle.model.PowerModeStatus;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleStatus;
import com.solraria.cosma.honda.util.ByteUtils;
import com.solraria.kaas.logging.Plop;

/**
 * Parser to obtain vehicle status for individual vehicle components from the car status response.
 */
public class VehicleStatusParser {

    private static final int POSITION_HOOD = 30;

    private static final int POSITION_POWER_MODE_STATUS = 76;
    private static final int POSITION_ENGINE_STARTER_ON = 77;
    private static final int POSITION_COSMA_15_BYTE_3 = 78;

    private static final byte BIT_POSITION_ENGINE_STARTER = 1;

    private static final byte BIT_POSITION_SUNROOF_CLOSED = 1;
    private static final byte BIT_POSITION_SUNROOF_APPLICABLE = 2;
    private static final byte BIT_POSITION_TWO_DOOR_TYPE = 4;
    private static final byte BIT_POSITION_WINDOW_POSITION = 8;

    VehicleStatusParser() {
    }

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */

    public VehicleStatus parseResponse(byte[] response) {
        // VehicleLocationParser rewrites bytes 25 and 29 of response, but none of the other reads
        // here use those indices, so the call order does not change their results.
        VehicleStatus.Builder builder = new VehicleStatus.Builder()
                .setDoorOpenStatus(DoorOpenStatusParser.parseResponse(response))
                .setLightStatus(LightStatusParser.parseResponse(response))
                .setPowerStatus(PowerStatusParser.parseResponse(response))
                .setWindowStatus(WindowStatusParser.parseResponse(response))
                .setVehicleLocation(VehicleLocationParser.parseResponse(response))
                .setHoodOpen(ByteUtils.isSet(response[POSITION_HOOD]));

        appendCosma15VehicleStatus(builder, response);

        return builder.build();
    }

    /**
     * Tests a mask, not an index; for example engineByte3 = 0x05 has masks 1 and 4 set, so sunroof
     * closed and two-door type are true and the other two are false.
     */
    private boolean isSet(byte data, byte bitOfInterest) {
        return (data & bitOfInterest) > 0;
    }

    private void appendCosma15VehicleStatus(VehicleStatus.Builder builder, byte[] response) {
        // Byte 78 is the highest index read, so at least 79 bytes are needed; a 78-byte response
        // takes this branch even though bytes 76 and 77 exist.
        if (response.length <= POSITION_COSMA_15_BYTE_3) {
            Plop.d("[CarStatus] Cosma 1.5 VehicleStatus not available.");
            builder
                    .setPowerModeStatus(PowerModeStatus.UNDEFINED)
                    .setEngineStarterOn(false)
                    .setSunroofClosed(false)
                    .setSunroofApplicable(false)
                    .setTwoDoorType(false)
                    .setWindowPositionOk(false);
            return;
        }

        final byte engineByte3 = response[POSITION_COSMA_15_BYTE_3];

        builder
                .setPowerModeStatus(PowerModeStatus.fromByte(response[POSITION_POWER_MODE_STATUS]))
                .setEngineStarterOn(isSet(response[POSITION_ENGINE_STARTER_ON], BIT_POSITION_ENGINE_STARTER))
                .setSunroofClosed(isSet(engineByte3, BIT_POSITION_SUNROOF_CLOSED))
                .setSunroofApplicable(isSet(engineByte3, BIT_POSITION_SUNROOF_APPLICABLE))
                .setTwoDoorType(isSet(engineByte3, BIT_POSITION_TWO_DOOR_TYPE))
                .setWindowPositionOk(isSet(engineByte3, BIT_POSITION_WINDOW_POSITION));
    }
}
