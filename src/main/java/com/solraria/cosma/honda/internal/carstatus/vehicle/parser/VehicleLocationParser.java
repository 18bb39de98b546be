/*
 * Decodes latitude and longitude, each a 4-byte little-endian field (latitude at index 26,
 * longitude at index 22), into signed degrees and wraps them in a VehicleLocation.
 */
package com.solraria.cosma.honda.internal.carstatus.vehicle.parser;

import com.solraria.cosma.honda.carstatus.vehicle.model.LatLng;
import com.solraria.cosma.honda.carstatus.vehicle.model.VehicleLocation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Parser to obtain location from the car status response.
 */
public class VehicleLocationParser {

    private static final int POSITION_LONGITUDE = 22;
    private static final int POSITION_LATITUDE = 26;
    private static final int SIZE_LOCATION = 4;
    private static final int POSITION_BIT_29 = 0x20;
    private static final double FACTOR_1_LSB = 0.004;
    private static final int FACTOR_SECONDS_TO_DEGREE = 3600;
    private static final int RANGE_UNTIL_BIT_28 = 0x1f;

    /**
     * Process CarStatus response and return parsed result
     *
     * @param response Car status response
     * @return parsed result
     */

    public static VehicleLocation parseResponse(byte[] response) {
        return new VehicleLocation.Builder()
                .setLocation(buildLocation(response))
                .build();
    }

    private static LatLng buildLocation(byte[] response) {
        return new LatLng.Builder()
                .setLatitudeInDegree(getLocationInDegree(response, POSITION_LATITUDE))
                .setLongitudeInDegree(getLocationInDegree(response, POSITION_LONGITUDE))
                .build();
    }

    private static double getLocationInDegree(byte[] response, int position) {
        double deviation = 0;
        final int lastSevenBytePosition = position + SIZE_LOCATION - 1;
        // Bit 5 of the field's top byte, which is bit 29 of the 32-bit value, carries the sign;
        // the magnitude uses only the bits below it.
        if ((response[lastSevenBytePosition] & POSITION_BIT_29) > 0) {
            deviation = 1;
        }
        // The top byte is masked in place in the caller's array, so after this call bytes 25 and
        // 29 of response hold only their low five bits.
        response[lastSevenBytePosition] &= RANGE_UNTIL_BIT_28;
        final ByteBuffer buffer = ByteBuffer.wrap(response, position, SIZE_LOCATION).order(ByteOrder.LITTLE_ENDIAN);
        // One unit is 0.004 arc seconds; for example a raw value of 900000 gives 900000 × 0.004 =
        // 3600 seconds, which divided by 3600 is 1.0 degree.
        double positionInDegree = buffer.getInt() * FACTOR_1_LSB / FACTOR_SECONDS_TO_DEGREE;
        if (deviation == 1) {
            positionInDegree = -positionInDegree;
        }
        return positionInDegree;
    }
}
