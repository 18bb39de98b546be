/*
 * Outside-temperature display state: two constants with no byte code or lookup.
 */
package com.solraria.cosma.honda.carstatus.aircondition.model;

import androidx.annotation.Keep;

@Keep
public enum DisplayStatus {
    NO_DISPLAY,
    UNDEFINED;
}
