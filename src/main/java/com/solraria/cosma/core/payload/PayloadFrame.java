package com.solraria.cosma.core.payload;

import com.solraria.cosma.communication.io.DataContainer;

import g.a.e0.c_2;
import g.a.h0.i_2;

public final class PayloadFrame {

    private int channel;

    private byte[] payload = new byte[4];

    public PayloadFrame(int channel, byte[] payload) {
        this.channel = channel;
        this.payload = payload;
    }

	/**
	 * Null entries and ones already disposed are skipped, so callers can pass fields that were
	 * never assigned or were disposed earlier.
	 */
	public static void disposeAll(c_2... disposables) {
		if (disposables.length == 0) {
			return;
		}
		for (c_2 disposable : disposables) {
			if (disposable != null && !disposable.isDisposed()) {
				disposable.dispose();
			}
		}
	}

    /**
     * Only PAYLOAD containers match; PAYLOAD is the receiver of equals, so a null type gives
     * false.
     */
    private static boolean isPayload(DataContainer container) {
        return DataContainer.Type.PAYLOAD.equals(container.getType());
    }

    public static i_2<DataContainer> payloadFilter() {
        return container -> isPayload(container);
    }

    public final int getChannel() {
        return channel;
    }

    public final byte[] getPayload() {
        return payload;
    }
}
