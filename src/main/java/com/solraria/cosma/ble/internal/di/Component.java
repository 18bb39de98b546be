package com.solraria.cosma.ble.internal.di;

import com.solraria.cosma.ble.BlePlugin;
import com.solraria.cosma.ble.channel.CommunicationChannel;

/**
 * Interface between client and registration in Component
 */
public interface Component {
    /**
     * Implementations fill blePlugin's dependencies in place rather than return a new object.
     */
    void register(BlePlugin blePlugin);

    void registerListener(CommunicationChannel communicationChannel);
}
