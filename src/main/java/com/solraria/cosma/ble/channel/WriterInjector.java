/*
 * Dagger members injector that fills CommunicationChannel's package-private writer field.
 * injectMembers asks the provider for a sender on each call, and injectWriter assigns a given
 * sender directly.
 */
package com.solraria.cosma.ble.channel;

import com.solraria.cosma.ble.write.WriteDataSender;

/**
 * Members injector for the communication channel.
 */
public final class WriterInjector implements dagger.MembersInjector<CommunicationChannel> {
    private final javax.inject.Provider<WriteDataSender> writerProvider;

    public WriterInjector(javax.inject.Provider<WriteDataSender> writerProvider) {
        this.writerProvider = writerProvider;
    }

    @Override
    public void injectMembers(CommunicationChannel instance) {
        injectWriter(instance, writerProvider.get());
    }

    public static void injectWriter(final CommunicationChannel instance, final WriteDataSender channel) {

        instance.writer = channel;
    }

}
