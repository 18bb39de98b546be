/*
 * Wraps JniSecurityCore's blocking calls and callback listeners in RxJava Singles and shared
 * Flowables. Each Single issues its native call on one of three single-thread schedulers, so calls
 * given to the same scheduler run one at a time while different schedulers may run in parallel.
 * Streams are built lazily and cached in fields. doFinally resets each field to null when its
 * shared upstream ends or its last subscriber cancels, so the next getter call builds a new stream
 * and registers a new native listener. A Single that is disposed before its native result arrives
 * drops that result.
 */
package com.solraria.kaas.core.security.core;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.concurrent.Executors;

public final class SecurityCoreAsync {

	/**
	 * The single native wrapper that every operation and stream in this class calls.
	 */
	private final JniSecurityCore nativeCore;

	/**
	 * Backs decryptAsync, processAsync and getEccKeypairAsync.
	 */
	private final Scheduler ioScheduler;
	/**
	 * Backs checkKeyCodeAsync, encryptWithCodeAsync, resetKeystoreAsync, hashAsync and
	 * getStateAsync, plus the random-bytes, state, state-change and public-key streams.
	 */
	private final Scheduler nativeScheduler;
	/**
	 * Backs verifyAsync, clearKeystoreAsync and getSizeAsync, plus the result and digest streams.
	 */
	private final Scheduler desfireScheduler;

	/**
	 * Each cached stream field stays null until its getter builds the stream, and goes back to
	 * null once that stream terminates or is cancelled.
	 */
	private Flowable<DesfireStatus> resultStream;
	private Flowable<byte[]> randomBytesStream;
	private Flowable<TlsSessionState> stateStream;
	private Flowable<TlsSessionState> stateChanges;
	private Flowable<byte[]> publicKeyStream;
	private Flowable<byte[]> digestStream;

	public SecurityCoreAsync() {

		nativeCore = new JniSecurityCore();

		// Each executor owns one named thread, so tasks given to one scheduler run strictly in
		// submission order, never concurrently.
		ioScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni")));
		nativeScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-tls")));
		desfireScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-desfire")));
	}

	/**
	 * Creates a shared stream of data received from the native core.
	 *
	 * @return a stream of byte arrays
	 */
	public Flowable<byte[]> getRandomBytesStream() {
		if (randomBytesStream == null) {
			// DROP discards byte arrays that arrive while downstream has no outstanding request.
			// share() lets all subscribers use one upstream subscription and therefore one
			// listener registration.
			randomBytesStream = Flowable.create(this::emitRandomBytes, BackpressureStrategy.DROP)
					.subscribeOn(nativeScheduler)
					.doFinally(this::clearRandomBytesStream)
					.share();
		}

		return randomBytesStream;
	}

	/**
	 * Runs on nativeScheduler at subscription time. Afterwards the listener calls onNext on
	 * whatever thread the native core uses for the callback, not on the scheduler.
	 */
	private void emitRandomBytes(final io.reactivex.FlowableEmitter<byte[]> emitter) {
		if (!emitter.isCancelled()) {
			nativeCore.setDataReceivedListener(bytes -> emitter.onNext(bytes));
		}
	}

	/**
	 * Passes the supplied code to the native core.
	 *
	 * @param codeWithCrc code to pass
	 * @return result code future
	 */
	public Single<SecurityResultCode> checkKeyCodeAsync(final byte[] codeWithCrc) {
		// Nothing happens until subscription, and each subscription makes a fresh ioInput call on
		// nativeScheduler.
		return Single.create((SingleOnSubscribe<SecurityResultCode>) emitter -> emitCodeResult(codeWithCrc, emitter))
				.subscribeOn(nativeScheduler);
	}

	private void emitCodeResult(final byte[] codeWithCrc,
								final SingleEmitter<com.solraria.kaas.core.security.core.SecurityResultCode> emitter) {
		// Blocking call whose int is wrapped without checks; for example, -1 becomes a code whose
		// toString is "Buffer error".
		final int resultCode = nativeCore.ioInput(codeWithCrc);

		if (!emitter.isDisposed()) {
			emitter.onSuccess(SecurityResultCode.fromCode(resultCode));
		}
	}

	/**
	 * Opens a native session with the supplied inputs.
	 * @param codeWithCrc  first input
	 * @param aad second input
	 * @return handshake status future
	 */
	public Single<HandshakeStatus> encryptWithCodeAsync(final byte[] codeWithCrc,
												   final byte[] aad) {
		return Single.create((SingleOnSubscribe<HandshakeStatus>) emitter -> emitSignatureCallback(codeWithCrc, aad, emitter))
				.subscribeOn(nativeScheduler);
	}

	private void emitSignatureCallback(final byte[] codeWithCrc,
									   final byte[] aad,
									   final SingleEmitter<HandshakeStatus> emitter) {
		// The Single completes only when the native callback fires, which may be on another thread
		// after this method has returned; if the callback never fires, the Single never completes.
		nativeCore.openSession(codeWithCrc, aad, code -> {
			if (!emitter.isDisposed()) {
				emitter.onSuccess(HandshakeStatus.fromCode(code));
			}
		});
	}

	public Single<DesfireStatus> verifyAsync(final byte[] key,
										final byte[] iv,
										final byte[] file) {
		return Single.create((SingleOnSubscribe<DesfireStatus>) emitter -> emitHashResult(key, iv, file, emitter))
				.subscribeOn(desfireScheduler);
	}

	private void emitHashResult(final byte[] key,
								final byte[] iv,
								final byte[] file,
								final SingleEmitter<DesfireStatus> emitter) {
		// The two ints from the callback are mapped separately and then combined into one
		// DesfireStatus.
		nativeCore.desfireAuthenticate(key, iv, file, (authCode, errorCode) ->
				emitPairResult(emitter, authCode, errorCode));
	}

	private static void emitPairResult(final SingleEmitter<DesfireStatus> emitter,
									   final int authCode,
									   final int errorCode) {
		if (!emitter.isDisposed()) {
			final DesfireStatus.DesfireAuthStatus authStatus = DesfireStatus.DesfireAuthStatus.fromCode(authCode);
			final DesfireStatus.DesfireError error = DesfireStatus.DesfireError.fromCode(errorCode);

			emitter.onSuccess(DesfireStatus.of(authStatus, error));
		}
	}

	/**
	 * Closes the native session.
	 *
	 * @return a completion future
	 */
	public Single<Boolean> resetKeystoreAsync() {
		return Single.create((SingleOnSubscribe<Boolean>) this::resetKeystore)
				.subscribeOn(nativeScheduler);

	}

	private void resetKeystore(final SingleEmitter<Boolean> emitter) {
		// The Single succeeds with true whenever the call returns; an exception thrown by the call
		// is routed to onError by Single.create.
		nativeCore.closeSession();

		if (!emitter.isDisposed()) {
			emitter.onSuccess(true);
		}
	}

	/**
	 * Resets the native DESFire state.
	 *
	 * @return a completion future
	 */
	public Single<Boolean> clearKeystoreAsync() {
		return Single.create((SingleOnSubscribe<Boolean>) this::clearKeystore)
				.subscribeOn(desfireScheduler);

	}

	private void clearKeystore(final SingleEmitter<Boolean> emitter) {
		// Same pattern as resetKeystore, but for the DESFire side and on desfireScheduler.
		nativeCore.resetDesfire();

		if (!emitter.isDisposed()) {
			emitter.onSuccess(true);
		}
	}

	/**
	 * Writes the supplied data to the native core and maps its result code.
	 */
	public Single<SimpleResultCode> hashAsync(final byte[] seed) {
		return Single.create((SingleOnSubscribe<SimpleResultCode>) emitter -> emitIntResult(seed, emitter))
				.subscribeOn(nativeScheduler);
	}

	private void emitIntResult(final byte[] seed,
							   final SingleEmitter<SimpleResultCode> emitter) {
		final int resultCode = nativeCore.writeData(seed);

		if (!emitter.isDisposed()) {
			emitter.onSuccess(SimpleResultCode.fromCode(resultCode));
		}
	}

	/**
	 * Creates a shared stream of DESFire status updates.
	 *
	 * @return a stream of DESFire status updates
	 */
	public Flowable<DesfireStatus> getResultStream() {
		if (resultStream == null) {
			// LATEST keeps only the newest status when downstream lags. distinctUntilChanged then
			// drops any status that equals the previous one by its equals.
			resultStream = Flowable.create(this::listenResults, BackpressureStrategy.LATEST)
					.distinctUntilChanged()
					.subscribeOn(desfireScheduler)
					.doFinally(this::clearResultStream)
					.share();
		}

		return resultStream;
	}

	private void listenResults(final io.reactivex.FlowableEmitter<DesfireStatus> emitter) {
		// Each status goes through emitResult, which discards it once the emitter is cancelled.
		nativeCore.setAuthenticationStatusListener(status -> emitResult(emitter, status));
	}

	/**
	 * Passes the supplied data to the native DESFire input.
	 *
	 * @return a buffer status future
	 */
	public Single<BufferStatus> getSizeAsync(final byte[] data) {
		return Single.create((SingleOnSubscribe<BufferStatus>) emitter -> emitSizeResult(data, emitter))
				.subscribeOn(desfireScheduler);
	}

	private void emitSizeResult(final byte[] data,
								final SingleEmitter<BufferStatus> emitter) {
		final int result = nativeCore.desfireInput(data);

		if (!emitter.isDisposed()) {
			emitter.onSuccess(BufferStatus.fromCode(result));
		}
	}

	/**
	 * Processes a message with the given key in the native core.
	 *
	 * @param key key to use
	 * @param message message to process
	 * @return processed message
	 */
	public Single<byte[]> decryptAsync(final byte[] key,
								  final byte[] message) {
		return Single.create((SingleOnSubscribe<byte[]>) emitter -> emitBytesResult(key, message, emitter))
				.subscribeOn(ioScheduler);
	}

	private void emitBytesResult(final byte[] key,
								 final byte[] message,
								 final SingleEmitter<byte[]> emitter) {
		byte[] encrypted;

		// The array signData returns for key and message is emitted as-is; the call runs on
		// ioScheduler.
		encrypted = nativeCore.signData(key, message);

		if (!emitter.isDisposed()) {
			emitter.onSuccess(encrypted);
		}
	}

	/**
	 * Runs the native operation on three inputs and maps its result code.
	 */
	public Single<KeyErrorCode> processAsync(final byte[] first,
										 final byte[] second,
										 final byte[] third) {
		return Single.create((SingleOnSubscribe<KeyErrorCode>) emitter -> emitProcessResult(first, second, third, emitter))
				.subscribeOn(ioScheduler);
	}

	private void emitProcessResult(final byte[] first,
								   final byte[] second,
								   final byte[] third,
								   final SingleEmitter<KeyErrorCode> emitter) {
		// The three arrays are passed in their given order, and the int is mapped by
		// KeyErrorCode.fromCode.
		final int resultCode = nativeCore.verifySignature(first, second, third);

		if (!emitter.isDisposed()) {
			emitter.onSuccess(KeyErrorCode.fromCode(resultCode));
		}
	}

	public Single<EccKeypair> getEccKeypairAsync() {
		// nativeCore.generateEccKey() is deferred until subscription and runs on ioScheduler.
		return Single.fromCallable(nativeCore::generateEccKey)
				.subscribeOn(ioScheduler);
	}

	public Flowable<TlsSessionState> getStateStream() {
		if (stateStream == null) {
			// Built like getResultStream, but fed by the session status listener and subscribed on
			// nativeScheduler.
			stateStream = Flowable.create(this::listenStateChanges, BackpressureStrategy.LATEST)
					.distinctUntilChanged()
					.subscribeOn(nativeScheduler)
					.doFinally(this::clearStateStream)
					.share();
		}

		return stateStream;
	}

	private void listenStateChanges(final io.reactivex.FlowableEmitter<TlsSessionState> emitter) {
		nativeCore.setSessionStatusListener(status -> emitStateUpdate(emitter, status));
	}

	public Flowable<TlsSessionState> getStateChanges() {
		if (stateChanges == null) {
			// Kept apart from getStateStream with its own cache field. It registers the DESFire
			// session status listener yet subscribes on nativeScheduler.
			stateChanges = Flowable.create(this::listenStateEvents, BackpressureStrategy.LATEST)
					.distinctUntilChanged()
					.subscribeOn(nativeScheduler)
					.doFinally(this::clearStateChanges)
					.share();
		}

		return stateChanges;
	}

	private void listenStateEvents(final io.reactivex.FlowableEmitter<TlsSessionState> emitter) {
		nativeCore.setDesfireSessionStatusListener(status -> emitStateChange(emitter, status));
	}

	private void clearStateChanges() {
		stateChanges = null;
	}

	public Flowable<byte[]> getPublicKeyStream() {
		if (publicKeyStream == null) {
			// Same pattern as getRandomBytesStream, fed by the IO output listener.
			publicKeyStream = Flowable.create(this::emitPublicBytes, BackpressureStrategy.DROP)
					.subscribeOn(nativeScheduler)
					.doFinally(this::clearPublicKeyStream)
					.share();
		}

		return publicKeyStream;
	}

	private void clearPublicKeyStream() {
		publicKeyStream = null;
	}

	private void emitPublicBytes(final io.reactivex.FlowableEmitter<byte[]> emitter) {
		if (!emitter.isCancelled()) {
			nativeCore.setIoOutputListener(bytes -> emitter.onNext(bytes));
		}
	}

	public Flowable<byte[]> getDigestStream() {
		if (digestStream == null) {
			// Same pattern, fed by the DESFire output listener and subscribed on desfireScheduler.
			digestStream = Flowable.create(this::emitSecondaryBytes, BackpressureStrategy.DROP)
					.subscribeOn(desfireScheduler)
					.doFinally(this::clearDigestStream)
					.share();
		}

		return digestStream;
	}

	private void clearDigestStream() {
		digestStream = null;
	}

	private void emitSecondaryBytes(final io.reactivex.FlowableEmitter<byte[]> emitter) {
		if (!emitter.isCancelled()) {
			nativeCore.setDesfireOutputListener(bytes -> emitter.onNext(bytes));
		}
	}

	private void clearStateStream() {
		stateStream = null;
	}

	private void clearResultStream() {
		resultStream = null;
	}

	private void clearRandomBytesStream() {
		randomBytesStream = null;
	}

	/**
	 * Gets the current TLS session state.
	 *
	 * @return a TLS session state operation response
	 */

	public Single<TlsSessionState> getStateAsync() {
		// getSessionState runs on nativeScheduler at each subscription.
		return Single.fromCallable(nativeCore::getSessionState)
				.subscribeOn(nativeScheduler);
	}

	private static void emitStateChange(final io.reactivex.FlowableEmitter<TlsSessionState> emitter,
										final TlsSessionState status) {
		// The null check makes this the only emit helper that tolerates a missing emitter.
		if (emitter == null || emitter.isCancelled()) {
			return;
		}

		emitter.onNext(status);
	}

	private static void emitResult(final io.reactivex.FlowableEmitter<DesfireStatus>  emitter,
								   final DesfireStatus status) {
		if (!emitter.isCancelled()) {
			emitter.onNext(status);
		}
	}

	private static void emitStateUpdate(final io.reactivex.FlowableEmitter<TlsSessionState> emitter,
										final TlsSessionState status) {
		if (!emitter.isCancelled()) {
			emitter.onNext(status);
		}
	}
}
