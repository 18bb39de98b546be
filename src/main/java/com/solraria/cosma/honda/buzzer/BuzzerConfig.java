/*
 * Maps three buzzer volume levels to fixed byte codes 0x00, 0x01 and 0x02; getVolumeId returns the
 * code, and there is no reverse lookup from a byte.
 */
package com.solraria.cosma.honda.buzzer;

import androidx.annotation.Keep;

@Keep
public enum BuzzerConfig {

    OFF((byte) 0x00),
    SMALL_VOLUME((byte) 0x01),
    LARGE_VOLUME((byte) 0x02);

    private final byte volumeId;

    BuzzerConfig(byte volumeId) {
        this.volumeId = volumeId;
    }

    /**
     * Get vol data
     *
     * @return vol data
     */
    public byte getVolumeId() {
        return volumeId;
    }
}
