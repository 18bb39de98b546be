/*
 * Dagger factory kept as a lazily created singleton whose get builds a new Sequencer each call, so
 * any sharing relies on the caller caching it.
 */
package com.solraria.cosma.ble.internal.sequence;

import dagger.internal.Factory;

public final class SequencerFactory implements Factory {
    public static SequencerFactory instance() {
        return Holder.INSTANCE;
    }


    @Override
    public final Object get() {
        return new Sequencer();
    }

    static final class Holder {
        private static final SequencerFactory INSTANCE = new SequencerFactory();
    }
}
