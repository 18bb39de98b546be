/*
 * Three states of battery communication, kept in BatteryStatus; its builder defaults to
 * NOT_RECEIVED unless set otherwise.
 */
package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

@SuppressWarnings("ALL")
@Keep
public enum BatteryCommunicationStatus
{
    // ----------------------
    // Enum definition
    // ----------------------
    NOT_RECEIVED,
    RECEIVING,
    RECEIVED
    // ----------------------
    // Enum definition end
    // ----------------------
}
