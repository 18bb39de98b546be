package com.solraria.cosma.ble.channel;

import com.solraria.cosma.ble.write.WriteDataSender;

/**
 * Members injector for the communication channel.
 */
public final class WriterInjector implements f.b_2<CommunicationChannel2> {

    /**
     * The channel's writeData dereferences this field, so it must be assigned before any write is
     * made.
     */
    public static void injectWriter(final CommunicationChannel2 instance, final WriteDataSender channel) {

        instance.writer = channel;
    }

}
