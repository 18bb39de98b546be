package com.solraria.kaas.core.security.core;

import g.a.a0;
import g.a.a_2;
import g.a.h_2;
import g.a.i0.g.i_2;
import g.a.m0.b_2;
import g.a.w;
import g.a.x;
import g.a.y;

import java.util.concurrent.Executors;

/**
 * Each operation hands its JNI call to one of three executors. Calls that share an executor run
 * one at a time, in submission order.
 */
public final class SecurityCoreAsync {

	private final JniSecurityCore nativeCore;

	private final w ioScheduler;
	private final w nativeScheduler;
	private final w desfireScheduler;

	private h_2<DesfireStatus> resultStream;
	private h_2<byte[]> randomBytesStream;
	private h_2<TlsSessionState> stateStream;
	private h_2<TlsSessionState> stateChanges;
	private h_2<byte[]> publicKeyStream;
	private h_2<byte[]> digestStream;

	public SecurityCoreAsync() {

		nativeCore = new JniSecurityCore();

		// Each executor has exactly one thread. nativeScheduler and desfireScheduler serialize
		// their own calls, and decrypt and process share ioScheduler.
		ioScheduler = b_2.a(Executors.newSingleThreadExecutor(new i_2("kaas-jni")));
		nativeScheduler = b_2.a(Executors.newSingleThreadExecutor(new i_2("kaas-jni-tls")));
		desfireScheduler = b_2.a(Executors.newSingleThreadExecutor(new i_2("kaas-jni-desfire")));
	}

	/**
	 * Creates a shared stream of data received from the native core.
	 *
	 * @return a stream of byte arrays
	 */
	public h_2<byte[]> getRandomBytesStream() {
		// The stream is built once and cached. clearRandomBytesStream goes into the chain so the
		// field can return to null and a later call rebuilds the stream.
		if (randomBytesStream == null) {
			randomBytesStream = h_2.a(this::emitRandomBytes, a_2.DROP)
					.b(nativeScheduler)
					.a(this::clearRandomBytesStream)
					.k();
		}

		return randomBytesStream;
	}

	private void emitRandomBytes(final g.a.i_2<byte[]> emitter) {
		// A cancelled emitter registers no listener.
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
	public x<SecurityResultCode> checkKeyCodeAsync(final byte[] codeWithCrc) {
		return x.a((a0<SecurityResultCode>) emitter -> emitCodeResult(codeWithCrc, emitter))
				.b(nativeScheduler);
	}

	private void emitCodeResult(final byte[] codeWithCrc,
								final y<com.solraria.kaas.core.security.core.SecurityResultCode> emitter) {
		// The native call happens before the disposal check, so it always runs. A disposed emitter
		// only loses the result.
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
	public x<HandshakeStatus> encryptWithCodeAsync(final byte[] codeWithCrc,
												   final byte[] aad) {
		return x.a((a0<HandshakeStatus>) emitter -> emitSignatureCallback(codeWithCrc, aad, emitter))
				.b(nativeScheduler);
	}

	private void emitSignatureCallback(final byte[] codeWithCrc,
									   final byte[] aad,
									   final y<HandshakeStatus> emitter) {
		// The result arrives through the callback, not a return value, so the emitter completes
		// only from inside this callback.
		nativeCore.openSession(codeWithCrc, aad, code -> {
			if (!emitter.isDisposed()) {
				emitter.onSuccess(HandshakeStatus.fromCode(code));
			}
		});
	}

	public x<DesfireStatus> verifyAsync(final byte[] key,
										final byte[] iv,
										final byte[] file) {
		return x.a((a0<DesfireStatus>) emitter -> emitHashResult(key, iv, file, emitter))
				.b(desfireScheduler);
	}

	private void emitHashResult(final byte[] key,
								final byte[] iv,
								final byte[] file,
								final y<DesfireStatus> emitter) {
		nativeCore.desfireAuthenticate(key, iv, file, (authCode, errorCode) ->
				emitPairResult(emitter, authCode, errorCode));
	}

	/**
	 * The two codes are mapped independently, then combined into one DesfireStatus.
	 */
	private static void emitPairResult(final y<DesfireStatus> emitter,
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
	public x<Boolean> resetKeystoreAsync() {
		return x.a((a0<Boolean>) this::resetKeystore)
				.b(nativeScheduler);

	}

	private void resetKeystore(final y<Boolean> emitter) {
		// closeSession runs whether or not the emitter is disposed, and true is the only value
		// ever emitted.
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
	public x<Boolean> clearKeystoreAsync() {
		return x.a((a0<Boolean>) this::clearKeystore)
				.b(desfireScheduler);

	}

	private void clearKeystore(final y<Boolean> emitter) {
		// resetDesfire runs on desfireScheduler, so it is ordered with the other DESFire calls and
		// not with the session calls.
		nativeCore.resetDesfire();

		if (!emitter.isDisposed()) {
			emitter.onSuccess(true);
		}
	}

	/**
	 * Writes the supplied data to the native core and maps its result code.
	 */
	public x<SimpleResultCode> hashAsync(final byte[] seed) {
		return x.a((a0<SimpleResultCode>) emitter -> emitIntResult(seed, emitter))
				.b(nativeScheduler);
	}

	private void emitIntResult(final byte[] seed,
							   final y<SimpleResultCode> emitter) {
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
	public h_2<DesfireStatus> getResultStream() {
		if (resultStream == null) {
			// Same caching rule as the byte streams: the field is rebuilt only after
			// clearResultStream has reset it.
			resultStream = h_2.a(this::listenResults, a_2.LATEST)
					.d()
					.b(desfireScheduler)
					.a(this::clearResultStream)
					.k();
		}

		return resultStream;
	}

	private void listenResults(final g.a.i_2<DesfireStatus> emitter) {
		nativeCore.setAuthenticationStatusListener(status -> emitResult(emitter, status));
	}

	/**
	 * Passes the supplied data to the native DESFire input.
	 *
	 * @return a buffer status future
	 */
	public x<BufferStatus> getSizeAsync(final byte[] data) {
		return x.a((a0<BufferStatus>) emitter -> emitSizeResult(data, emitter))
				.b(desfireScheduler);
	}

	private void emitSizeResult(final byte[] data,
								final y<BufferStatus> emitter) {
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
	public x<byte[]> decryptAsync(final byte[] key,
								  final byte[] message) {
		return x.a((a0<byte[]>) emitter -> emitBytesResult(key, message, emitter))
				.b(ioScheduler);
	}

	private void emitBytesResult(final byte[] key,
								 final byte[] message,
								 final y<byte[]> emitter) {
		byte[] encrypted;

		// The value goes to the emitter unchanged, including whatever signData returns on failure.
		encrypted = nativeCore.signData(key, message);

		if (!emitter.isDisposed()) {
			emitter.onSuccess(encrypted);
		}
	}

	/**
	 * Runs the native operation on three inputs and maps its result code.
	 */
	public x<ProcessResult> processAsync(final byte[] first,
										 final byte[] second,
										 final byte[] third) {
		return x.a((a0<ProcessResult>) emitter -> emitProcessResult(first, second, third, emitter))
				.b(ioScheduler);
	}

	private void emitProcessResult(final byte[] first,
								   final byte[] second,
								   final byte[] third,
								   final y<ProcessResult> emitter) {
		final int resultCode = nativeCore.process(first, second, third);

		if (!emitter.isDisposed()) {
			emitter.onSuccess(ProcessResult.fromCode(resultCode));
		}
	}

	public x<EccKeypair> getEccKeypairAsync() {
		// nativeCore.getEccKeypair() is evaluated on the calling thread before x.b receives its
		// value, so ioScheduler cannot move this native call.
		return x.b(nativeCore.getEccKeypair())
				.b(ioScheduler);
	}

	public h_2<TlsSessionState> getStateStream() {
		if (stateStream == null) {
			stateStream = h_2.a(this::listenStateChanges, a_2.LATEST)
					.d()
					.b(nativeScheduler)
					.a(this::clearStateStream)
					.k();
		}

		return stateStream;
	}

	private void listenStateChanges(final g.a.i_2<TlsSessionState> emitter) {
		nativeCore.setSessionStatusListener(status -> emitStateUpdate(emitter, status));
	}

	public h_2<TlsSessionState> getStateChanges() {
		if (stateChanges == null) {
			// Cached like the other streams; clearStateChanges resets the field so the next call
			// builds a new chain.
			stateChanges = h_2.a(this::listenStateEvents, a_2.LATEST)
					.d()
					.b(nativeScheduler)
					.a(this::clearStateChanges);
		}

		return stateChanges;
	}

	private void listenStateEvents(final g.a.i_2<TlsSessionState> emitter) {
		nativeCore.setDesfireSessionStatusListener(status -> emitStateChange(emitter, status));
	}

	private void clearStateChanges() {
		stateChanges = null;
	}

	public h_2<byte[]> getPublicKeyStream() {
		if (publicKeyStream == null) {
			publicKeyStream = h_2.a(this::emitPublicBytes, a_2.DROP)
					.b(nativeScheduler)
					.a(this::clearPublicKeyStream)
					.k();
		}

		return publicKeyStream;
	}

	private void clearPublicKeyStream() {
		publicKeyStream = null;
	}

	private void emitPublicBytes(final g.a.i_2<byte[]> emitter) {
		if (!emitter.isCancelled()) {
			nativeCore.setIoOutputListener(bytes -> emitter.onNext(bytes));
		}
	}

	public h_2<byte[]> getDigestStream() {
		if (digestStream == null) {
			digestStream = h_2.a(this::emitSecondaryBytes, a_2.DROP)
					.b(desfireScheduler)
					.a(this::clearDigestStream)
					.k();
		}

		return digestStream;
	}

	private void clearDigestStream() {
		digestStream = null;
	}

	private void emitSecondaryBytes(final g.a.i_2<byte[]> emitter) {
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

	public x<TlsSessionState> getStateAsync() {
		// getSessionState runs on the caller's thread when this method is called, and no scheduler
		// is attached.
		return x.b(nativeCore.getSessionState());
	}

	private static void emitStateChange(final g.a.i_2<TlsSessionState> emitter,
										final TlsSessionState status) {
		// This is the only emit helper that tolerates a null emitter; the others dereference it
		// directly.
		if (emitter == null || emitter.isCancelled()) {
			return;
		}

		emitter.onNext(status);
	}

	private static void emitResult(final g.a.i_2<DesfireStatus>  emitter,
								   final DesfireStatus status) {
		if (!emitter.isCancelled()) {
			emitter.onNext(status);
		}
	}

	private static void emitStateUpdate(final g.a.i_2<TlsSessionState> emitter,
										final TlsSessionState status) {
		if (!emitter.isCancelled()) {
			emitter.onNext(status);
		}
	}
}
