package com.solraria.cosma.ble.write;

import dagger.internal.Factory;

/**
 * Simple provider of the queue.
 */
public final class QueueProvider implements Factory {

    /**
     * Gets the provider instance.
     *
     * @return Queue provider.
     */
    public static QueueProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public GattOperationQueue get() {
        // Each call builds a new queue; only the provider is a singleton. Writers serialize
        // against each other only if they share one returned queue.
        return new GattOperationQueue();
    }

    private static final class SingletonHolder {

        private static final QueueProvider INSTANCE = new QueueProvider();
    }
}
