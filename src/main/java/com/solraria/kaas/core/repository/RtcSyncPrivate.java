/*
 * Wraps one ECU message, set in the constructor and read through the getter. With no setter, the
 * wrapped reference cannot be replaced after construction.
 */
package com.solraria.kaas.core.repository;

import androidx.annotation.Keep;

import com.solraria.kaas.core.EcuMessagePrivate;

/**
 * Rtc Sync
 */
@Keep
public class RtcSyncPrivate
{

    /**
     * ECU message
     */
    private EcuMessagePrivate ecuMessagePrivate;


    public RtcSyncPrivate(EcuMessagePrivate ecuMessagePrivate)
    {
        this.ecuMessagePrivate = ecuMessagePrivate;
    }


    public EcuMessagePrivate getEcuMessagePrivate()
    {
        return ecuMessagePrivate;
    }

}
