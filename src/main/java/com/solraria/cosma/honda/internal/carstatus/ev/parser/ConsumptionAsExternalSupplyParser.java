/*
 * Reads the unsigned byte at index 67 and scales it by 0.1, so a raw 0xFF gives 25.5.
 */
package com.solraria.cosma.honda.internal.carstatus.ev.parser;

import com.solraria.cosma.honda.util.ByteUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

class ConsumptionAsExternalSupplyParser {

    private static final double RESOLUTION = 0.1;

    private static final int POSITION_CONSUMPTION_AS_EXTERNAL_SUPPLY = 67;

    static BigDecimal parseData(byte[] source) {
        int consumptionAsExternalSupply = ByteUtils.unsignedByteToInt(source[POSITION_CONSUMPTION_AS_EXTERNAL_SUPPLY]);
        // Rounding to scale 1 removes double noise: 3 * 0.1 is 0.30000000000000004 as a double and
        // becomes 0.3.
        return new BigDecimal(consumptionAsExternalSupply * RESOLUTION)
                .setScale(1, RoundingMode.HALF_UP);
    }
}
