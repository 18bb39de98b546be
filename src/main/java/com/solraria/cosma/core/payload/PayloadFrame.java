/*
 * Holds a channel number and payload bytes, and provides stream helpers used throughout the
 * authentication code: a null-tolerant bulk dispose and a predicate that keeps only PAYLOAD
 * containers.
 */
package com.solraria.cosma.core.payload;

import com.solraria.cosma.communication.io.DataContainer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

public final class PayloadFrame {

    private int channel;

    private byte[] payload = new byte[4];

    public PayloadFrame(int channel, byte[] payload) {
        this.channel = channel;
        this.payload = payload;
    }

	public static void disposeAll(Disposable... disposables) {
		if (disposables.length == 0) {
			return;
		}
		for (Disposable disposable : disposables) {
			// Skips null and already disposed entries, so callers may pass fields that were never
			// subscribed.
			if (disposable != null && !disposable.isDisposed()) {
				disposable.dispose();
			}
		}
	}

    private static boolean isPayload(DataContainer container) {
        return DataContainer.Type.PAYLOAD.equals(container.getType());
    }

    public static Predicate<DataContainer> payloadFilter() {
        return container -> isPayload(container);
    }

    public final int getChannel() {
        return channel;
    }

    public final byte[] getPayload() {
        return payload;
    }
}
