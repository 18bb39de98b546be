/*
 * Home, away or undetermined location held by EVStatus; its builder defaults to NOT_DETERMINED.
 */
package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

@Keep
public enum HomeAwayInfo
{
    // ----------------------
    // Enum definition
    // ----------------------
    NOT_DETERMINED,
    HOME,
    AWAY;
// ----------------------
// Enum definition end
// ----------------------
}
