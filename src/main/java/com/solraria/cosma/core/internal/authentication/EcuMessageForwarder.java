/*
 * Collects successful payload responses from a communication channel, then hands them to the
 * upload worker in batches. Each matching container is reduced to a (shared device id, Base64
 * text) pair. The stop processor marks buffer boundaries, so each stop call emits whatever has
 * accumulated since the previous boundary.
 */
package com.solraria.cosma.core.internal.authentication;

import android.util.Base64;

import androidx.work.WorkManager;

import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.core.payload.PayloadFrame;
import com.solraria.cosma.core.rtcsync.StringPair;
import com.solraria.kaas.logging.Plop;

import io.reactivex.processors.PublishProcessor;

import java.util.Arrays;
import java.util.List;

/**
 * schedules {@link EcuCommandUploadWorker} for uploading received ECU messages
 *
 */
public final class EcuMessageForwarder {

	/**
	 * Boundary signal for buffer. Each emission closes the current batch while the subscription
	 * stays alive.
	 */
	private final PublishProcessor<Boolean> stopSubject = PublishProcessor.create();
	private final WorkManager workManager;
	private io.reactivex.disposables.Disposable subscription;

	public EcuMessageForwarder(WorkManager workManager) {
		this.workManager = workManager;
	}

	private StringPair toEncodedMessage(String sharedDeviceId,
	                                    DataContainer container) {
		final byte[] data = container.getData();
		final int channelLow = 2;
		// Drops the first two bytes, so a 5-byte container yields a 3-byte message. NO_WRAP keeps
		// the Base64 text on one line.
		final byte[] ecuMessage = Arrays.copyOfRange(data, channelLow, data.length);
		final String encodedMessage = Base64.encodeToString(ecuMessage, Base64.NO_WRAP);
		return new StringPair(sharedDeviceId, encodedMessage);
	}

	private static void logError(Throwable e) {
		Plop.e(e);
	}

	private void submitBatch(List batch) {
		// A stop with no collected messages produces an empty buffer, and no job is scheduled for
		// it.
		if (!batch.isEmpty()) {
			EcuCommandUploadWorker.submitUploadJobNow(workManager, batch);
		}
	}

	private boolean isSuccessResponse(DataContainer condition) {
		return hasSuccessStatus(condition.getData());
	}

	private static boolean hasSuccessStatus(byte[] data) {
		// Requires a non-empty array whose first byte is 0: {0, 7} passes, while {} and {1} are
		// dropped.
		return data.length > 0 && data[0] == 0;
	}

	public final void stop() {
		stopSubject.onNext(true);
	}

	public final void start(CommunicationChannel bleController,
	                        String sharedDeviceId) {
		// Disposes any earlier subscription, so a second start does not leave two collectors
		// running.
		PayloadFrame.disposeAll(subscription);

		// collects the messages until stop() is called
		subscription = bleController
				.dataReceived()
				.filter(PayloadFrame.payloadFilter())
				.filter(this::isSuccessResponse)
				.map(container -> toEncodedMessage(sharedDeviceId, container))
				.buffer(stopSubject)
				.subscribe(this::submitBatch, EcuMessageForwarder::logError);
	}
}
