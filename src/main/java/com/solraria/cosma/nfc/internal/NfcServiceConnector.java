package com.solraria.cosma.nfc.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.nfc.exception.NfcAuthenticationFailedException;
import com.solraria.cosma.nfc.internal.authentication.AuthenticationEvent;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

/**
 * Links NfcService with the plugin. It carries APDU data, write requests and authentication events
 * as streams, plus the ignore flags NfcService reads before answering.
 */
@Keep
public class NfcServiceConnector {
    private final PluginConfig pluginConfig;
    private final PublishProcessor<WriteDataRequest> writeDataRequestsProcessor;
    private final PublishProcessor<DataContainer> dataReceivedProcessor;
    private final PublishProcessor<WriteDataResponse> dataWrittenProcessor;
    private final PublishProcessor<AuthenticationEvent> startAuthenticationProcessor;
    private boolean ignoreNfcMessages;
    private boolean ignoreNfcMessageWhenLocked;
    /**
     * The location of the reader that last started an authentication.
     */
    private NfcReaderLocation readerLocation;

    public NfcServiceConnector(@NonNull PluginConfig pluginConfig) {
        this.pluginConfig = pluginConfig;
        // Each stream is created per connector, so a new start() gives subscribers fresh streams.
        this.writeDataRequestsProcessor = PublishProcessor.create();
        this.dataReceivedProcessor = PublishProcessor.create();
        this.dataWrittenProcessor = PublishProcessor.create();
        this.startAuthenticationProcessor = PublishProcessor.create();
        this.ignoreNfcMessages = false;
        this.ignoreNfcMessageWhenLocked = false;

        //By default the location is filled to external.
        this.readerLocation = NfcReaderLocation.NFC_EXTERNAL;
    }

    /**
     * Adds a pending write data operation.
     *
     * @param writeDataRequest The write request to queue.
     */
    public void addWriteDataOperation(@NonNull WriteDataRequest writeDataRequest) {
        // The request is passed on to subscribers of pendingWriteDataOperations.
        this.writeDataRequestsProcessor.onNext(writeDataRequest);
    }

    /**
     * Stream of data received over NFC.
     *
     * @return The received data.
     */
    @NonNull
    public Flowable<DataContainer> dataReceived() {
        return dataReceivedProcessor;
    }

    /**
     * Stream of responses to write operations.
     *
     * @return The write responses.
     */
    @NonNull
    public Flowable<WriteDataResponse> dataWritten() {
        return dataWrittenProcessor;
    }

    /**
     * Called with data received over NFC.
     *
     * @param dataContainer The received data.
     */
    public void fireDataReceived(@NonNull DataContainer dataContainer) {
        this.dataReceivedProcessor.onNext(dataContainer);
    }

    /**
     * Called with the response to a write operation.
     *
     * @param writeDataResponse The write response.
     */
    public void fireDataWritten(@NonNull WriteDataResponse writeDataResponse) {
        this.dataWrittenProcessor.onNext(writeDataResponse);
    }

    /**
     * Stores the reader location and emits an event to start the authentication for it.
     *
     * @param readerLocation The reader location that should be set.
     */
    public void fireStartAuthentication(@NonNull NfcReaderLocation readerLocation) {
        // The location is stored before the event is emitted, so a warning that follows reports
        // this reader.
        this.readerLocation = readerLocation;
        this.startAuthenticationProcessor.onNext(new AuthenticationEvent.LocationAuthentication(readerLocation));
    }

    /**
     * Returns the plugin configuration.
     *
     * @return The plugin configuration.
     */
    @NonNull
    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    /**
     * Gets the configuration of ignoring the nfc messages when locked.
     *
     * @return flag indicating that nfc messages should be ignored when the keyguard is locked
     */
    @VisibleForTesting
    boolean isIgnoreNfcMessageWhenLocked() {
        return ignoreNfcMessageWhenLocked;
    }

    /**
     * Gets the configuration of ignoring the nfc messages.
     *
     * @return flag indicating that nfc messages should be ignored
     */
    @VisibleForTesting
    boolean isIgnoreNfcMessages() {
        return ignoreNfcMessages;
    }

    /**
     * Called when the NFC link is deactivated; emits an event that no authentication is present.
     */
    void onDeactivated() {
        // This emits no location and leaves readerLocation unchanged, so a later warning still
        // reports the last reader that started authentication.
        startAuthenticationProcessor.onNext(new AuthenticationEvent.NoAuthentication());
    }

    /**
     * Stream of pending write data operations.
     *
     * @return The pending write data operations.
     */
    @NonNull
    public Flowable<WriteDataRequest> pendingWriteDataOperations() {
        return writeDataRequestsProcessor;
    }

    /**
     * Sets the configuration for ignoring the nfc messages when locked.
     *
     * @param ignoreNfcMessageWhenLocked Should all NFC messages be ignored when the keyguard is locked.
     */
    public void setIgnoreNfcMessageWhenLocked(boolean ignoreNfcMessageWhenLocked) {
        this.ignoreNfcMessageWhenLocked = ignoreNfcMessageWhenLocked;
    }

    /**
     * Sets the configuration for ignoring the nfc messages.
     *
     * @param ignoreNfcMessages Should all NFC messages be ignored.
     */
    public void setIgnoreNfcMessages(boolean ignoreNfcMessages) {
        this.ignoreNfcMessages = ignoreNfcMessages;
    }

    /**
     * Stream of authentication events.
     *
     * @return The events indicating that an authentication needs to be performed or was lost.
     */
    @NonNull
    public Flowable<AuthenticationEvent> startAuthentication() {
        return this.startAuthenticationProcessor.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * Called when a warning APDU was received; emits the warning and reports a failed authentication.
     *
     * @param protocolNumber The byte taken from the warning APDU.
     */
    public void warningApduReceived(byte protocolNumber) {
        // The warning data goes to dataReceived subscribers first. Then the failure goes to the
        // plugin's error handler with the last stored location, which is NFC_EXTERNAL if no
        // authentication was started yet.
        dataReceivedProcessor.onNext(DataContainer.buildForWarning(protocolNumber));
        // A new exception is built per warning. Two warnings compare equal when their reader
        // locations are the same.
        pluginConfig.getErrorHandler().handleException(new NfcAuthenticationFailedException(readerLocation));
    }
}
