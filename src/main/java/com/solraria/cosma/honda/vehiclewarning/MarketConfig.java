/*
 * Three market values; @Keep stops code shrinking from removing or renaming them.
 */
package com.solraria.cosma.honda.vehiclewarning;

import androidx.annotation.Keep;

@Keep
public enum MarketConfig {
    JAPAN,
    EU,
    OTHER
}
