package com.solraria.cosma.ble.write;

import com.solraria.cosma.ble.gatt2.CharacteristicPayload;
import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.ble.core.util.ByteUtils;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

/**
 * Response router separating secure channel and normal communication into different streams.
 */
public final class ResponseRouter {
    /**
     * Output stream of normal communication.
     */
    private final PublishProcessor<DataContainer> responses;

    /**
     * Output stream of secure channel communication.
     */
    private final PublishProcessor<DataContainer> notifications;

    /**
     * Parser with knowledge of current frame/sequence state.
     */
    private final Sequencer parser;


    /**
     * Constructor.
     *
     * @param parser Parser.
     */
    public ResponseRouter(final Sequencer parser) {
        this.parser = parser;

        // Two separate streams, so security-characteristic traffic and sequenced traffic never
        // mix.
        this.responses = PublishProcessor.create();
        this.notifications = PublishProcessor.create();
    }

    /**
     * Safely disposes the first of the given subscriptions.
     *
     * @param subscriptions Subscriptions.
     */
    public static void disposeAll(final io.reactivex.disposables.Disposable... subscriptions) {
        // Only index 0 is examined. Extra arguments are ignored, and a call with no arguments
        // throws ArrayIndexOutOfBoundsException. A null or already disposed entry is skipped.
        for (int i = 0; i <= 0; i++) {
            io.reactivex.disposables.Disposable subscription = subscriptions[0];
            if (subscription == null) continue;
            if (subscription.isDisposed()) continue;
            subscription.dispose();
        }
    }

    /**
     * Observable to the responses of normal communication.
     *
     * @return Observable of character responses.
     */
    public Flowable<DataContainer> getResponses() {
        return responses;
    }

    /**
     * Notifier that new data has been received and needs to be parsed and output.
     *
     * @param characteristicPayload Payload.
     */
    public synchronized void onDataReceived(final CharacteristicPayload characteristicPayload) {
        // Payloads on the security characteristic bypass the sequencer.
        final boolean isSecurityUUID = characteristicPayload.getCharacteristic() != null &&
                characteristicPayload.getCharacteristic().getUuid() != null &&
                "00200147-6f6e-7469-6e65-6e74616c4254".equalsIgnoreCase(characteristicPayload.getCharacteristic().getUuid().toString());

        // The null-payload check below does not apply on this path.
        if (isSecurityUUID) {
            DataContainer result = DataContainer.buildForPayload(characteristicPayload.getPayload());
            notifications.onNext(result);
            return;
        }


        final byte[] data = characteristicPayload.getPayload();
        // A null payload on another characteristic is logged and dropped, and nothing is emitted.
        if (data == null) {
            Plop.e("Received payload is null.");
            return;
        }

        // The sequencer keeps frame state, so the method's lock keeps calls from interleaving.
        final DataContainer container = parser.buildPayload(data);

        responses.onNext(container);
    }

    /**
     * Observable to the responses of secure channel communication.
     *
     * @return Observable of character responses.
     */
    public Flowable<DataContainer> getNotifications() {
        return notifications;
    }
}
