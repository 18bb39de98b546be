/*
 * Two-valued busy flag whose constants carry no byte code or other data.
 */
package com.solraria.cosma.honda.busy;

import androidx.annotation.Keep;

@Keep
public enum BusyStatus {
    BUSY,
    NOT_BUSY
}
