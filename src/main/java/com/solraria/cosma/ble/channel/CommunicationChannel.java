/*
 * Adapts one GattConnection to the plugin channel interface. Incoming data comes from the
 * connection's ResponseRouter, and each outgoing request goes through an injected WriteDataSender.
 * The secure flag chooses both which router stream is read and how writes are sequenced and
 * addressed.
 */
package com.solraria.cosma.ble.channel;

import com.solraria.cosma.ble.gatt2.GattConnection;
import com.solraria.cosma.ble.write.WriteDataSender;
import com.solraria.cosma.ble.internal.di.BleComponents;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.authentication.PluginCommunicationChannel;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Implementation of communication channel for BLE.
 */
public final class CommunicationChannel implements PluginCommunicationChannel {

    /**
     * The GATT connection.
     */
    private final GattConnection connection;

    /**
     * Flag to track if the communication should be secured.
     */
    private final boolean secure;


    /**
     * Not set by the constructor; WriterInjector assigns it, and writeData dereferences it, so
     * injection must happen before any write.
     */
    WriteDataSender writer;

    /**
     * Constructor.
     *
     * @param connection Connection.
     * @param secure     Whether the communication is secured.
     */
    public CommunicationChannel(final GattConnection connection,
                                 final boolean secure) {
        this.connection = connection;
        this.secure = secure;
        BleComponents.get().registerListener(CommunicationChannel.this);
    }

    @Override
    public Flowable<DataContainer> dataReceived() {

        // Secure traffic uses the notification stream, which carries security-characteristic
        // payloads unparsed. Other traffic uses responses, which the router builds through the
        // sequencer.
        if (secure) {
            return connection.getRouter().getNotifications();
        }
        return connection.getRouter().getResponses();
    }

    @Override
    public Single<WriteDataResponse>  writeData(final WriteDataRequest dataRequest) {
        // secure is passed as alreadySequenced: when true, WriteDataSender skips prependCounter
        // and WriteTransport targets the security characteristic.
        return writer.write(connection, secure, dataRequest);

    }

}
