/*
 * Runs a TLS handshake against an asynchronous security core and keeps a connected channel wired
 * to it. handshake first calls subscribeDevice, which replaces every long-lived subscription:
 * device records go to the core, bytes from the core are written to the channel, and core state
 * changes are watched for fatal alerts. The handshake chain then resets the keystore, sends the
 * key and certificate, applies a timeout, turns unsuccessful statuses into TlsHandshakeException,
 * retries through RetryOnTimeout and finally reports the last failed status as a normal value. The
 * stream handlers run on one single-thread scheduler, and a fatal alert followed by a written
 * alert record tears every subscription down.
 */
package com.solraria.kaas.core.security.handshake;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.tls.TlsDataChannel;
import com.solraria.kaas.core.security.core.HandshakeStatus;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.core.SecurityResultCode;
import com.solraria.kaas.core.security.core.SimpleResultCode;
import com.solraria.kaas.core.security.core.TlsSessionState;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * TLS Handshake implementation.
 */
public final class TlsHandshaker
		implements TlsHandshakeApi
{
	/**
	 * Defaults are a 5 second timeout and no retries; both are read when handshake is called, so
	 * setters affect only later handshakes.
	 */
	private int timeoutValue = 5;
	private TimeUnit timeoutUnit = TimeUnit.SECONDS;
	private int retryCount = 0;
	private int retryDelay = 0;
	private TimeUnit retryDelayUnit = TimeUnit.MILLISECONDS;
	/**
	 * Set each time retrySignal is subscribed; stays null until subscribeDevice has run, and
	 * onAlert and onWriteResponse check it before emitting.
	 */
	private ObservableEmitter<Boolean> stateSubject = null;
	/**
	 * Set by a FATAL state and cleared once an alert record has been written.
	 */
	private Boolean fatalAlert = false;
	private Disposable stateSubscription = null;
	private Disposable deviceIdSubscription = null;
	private Disposable writeSubscription = null;
	private Disposable fatalSubscription = null;
	private final SecurityCoreAsync backend;
	private final Scheduler scheduler;
	/**
	 * Each subscription runs setStateSubject, so the newest subscriber's emitter is the one that
	 * onAlert and onWriteResponse push to.
	 */
	private Observable<Boolean> retrySignal = Observable.create((ObservableOnSubscribe<Boolean>) this::setStateSubject);

	public TlsHandshaker(SecurityCoreAsync backend)
	{
		super();
		this.backend = backend;
		this.scheduler = io.reactivex.schedulers.Schedulers.single();
	}

	private HandshakeStatus requireSuccess(HandshakeStatus handshakeStatus)
	{
		boolean success = handshakeStatus.isSuccess();
		if (success) {
			return handshakeStatus;
		}
		// Throwing here makes the failure visible to retryWhen, which only reacts to errors.
		throw new TlsHandshakeException(handshakeStatus);
	}

	private SingleSource sendHandshake(byte[] key, byte[] certificate, Boolean reset)
	{
		return backend.encryptWithCodeAsync(key, certificate);
	}

	private Publisher sendAndWatch(TlsDataChannel channel, byte[] bytes)
	{
		return channel.writeData(bytes).toFlowable().doOnNext((Consumer<TlsWriteDataResponse>) response -> this.onWriteResponse(bytes, response));
	}

	@SuppressWarnings("EmptyMethod")
	private static void doNothing()
	{ }

	/**
	 * Only FATAL states do anything; emitting true does not tear anything down, since
	 * onStateChanged reacts only to false.
	 */
	private void onAlert(TlsSessionState state)
	{
		switch (state.getLevel()) {
			case FATAL:
				if (stateSubject != null) {
					fatalAlert = true;
					stateSubject.onNext(true);
				}
				break;
			default:
				break;
		}
	}

	private static void logEvent(SecurityResultCode result)
	{
	}

	private void setStateSubject(ObservableEmitter<Boolean> subject)
	{
		this.stateSubject = subject;
	}

	private void onStateChanged(Boolean ready)
	{
		if (!ready) {
			disposeAll();
		}
	}

	@SuppressWarnings("EmptyMethod")
	private static void ignoreRetryError(Throwable t) { }

	/**
	 * Record type 21 marks a TLS alert, so this fires when the alert is written after a fatal
	 * state. It emits true, clears the flag, then emits false, and that false makes onStateChanged
	 * call disposeAll.
	 */
	private void onWriteResponse(byte[] original, TlsWriteDataResponse response)
	{
		this.backend.getStateAsync();
		// 21 is the TLS alert record type
		if (this.stateSubject != null && this.fatalAlert && original[0] == 21) {
			this.stateSubject.onNext(true);
			this.fatalAlert = false;
			this.stateSubject.onNext(this.fatalAlert);
		}
	}

	private Publisher encodeRecord(byte[] data)
	{
		return this.backend.checkKeyCodeAsync(data).toFlowable();
	}

	private static void logResponse(TlsWriteDataResponse response)
	{
	}

	private static void ignoreFatalError(Throwable t) { }

	/**
	 * Replaces any earlier wiring, so calling handshake or connectDevice again never leaves two
	 * sets of subscriptions.
	 */
	private void subscribeDevice(TlsDataChannel channel)
	{
		if (this.deviceIdSubscription != null) {
			this.deviceIdSubscription.dispose();
			this.deviceIdSubscription = null;
		}
		this.disposeAll();
		// Subscribed first so stateSubject is set before the alert and write handlers can use it.
		this.stateSubscription = this.retrySignal.subscribe(
				this::onStateChanged,
				TlsHandshaker::ignoreRetryError,
				TlsHandshaker::doNothing);
		// Records from the channel are handed to the core one by one; their result codes and
		// errors are dropped.
		this.deviceIdSubscription = channel.getSharedDeviceId()
				.subscribeOn(this.scheduler)
				.observeOn(this.scheduler)
				.map(CipheredDataContainer::getData)
				.flatMap(this::encodeRecord)
				.subscribe((Consumer<SecurityResultCode>) TlsHandshaker::logEvent, (Consumer<Throwable>) TlsHandshaker::ignoreDeviceIdError);
		// Bytes produced by the core are written to the channel, and each write response goes to
		// onWriteResponse.
		this.writeSubscription = this.backend.getPublicKeyStream()
				.observeOn(this.scheduler)
				.flatMap(bytes -> this.sendAndWatch(channel, bytes))
				.subscribe((Consumer<TlsWriteDataResponse>) TlsHandshaker::logResponse, (Consumer<Throwable>) TlsHandshaker::ignoreWriteError);
		System.out.println("Plop1");
		this.fatalSubscription = this.backend.getStateChanges()
				.observeOn(this.scheduler)
				.subscribe(
						(Consumer<TlsSessionState>) this::onAlert,
						(Consumer<Throwable>) TlsHandshaker::ignoreFatalError);
	}

	@SuppressWarnings("EmptyMethod")
	private static void ignoreWriteError(Throwable t) { }

	/**
	 * Converts the final TlsHandshakeException into a successful Single of its status, so callers
	 * get the failed status rather than an error; other errors, such as a timeout after the last
	 * retry, stay errors.
	 */
	private static SingleSource mapError(Throwable throwable)
	{
		return throwable instanceof TlsHandshakeException ? Single.just(((TlsHandshakeException) throwable).status) : Single.error(throwable);
	}

	@SuppressWarnings("EmptyMethod")
	private static void ignoreStateValue(Boolean ignored) { }

	private static void ignoreSubjectError(Throwable thrown) { }

	/**
	 * Each subscription is disposed and nulled on its own, so calling this with none, some or all
	 * of them set is allowed.
	 */
	private void disposeAll() {
		if (this.writeSubscription != null) {
			this.writeSubscription.dispose();
			this.writeSubscription = null;
		}

		if (this.stateSubscription != null) {
			this.stateSubscription.dispose();
			this.stateSubscription = null;
		}

		if (this.fatalSubscription != null) {
			this.fatalSubscription.dispose();
			this.fatalSubscription = null;
		}

		if (this.deviceIdSubscription != null) {
			this.deviceIdSubscription.dispose();
			this.deviceIdSubscription = null;
		}
	}

	@SuppressWarnings("EmptyMethod")
	private static void ignoreDeviceIdError(Throwable thrown) { }

	@Override
	public final Single<SimpleResultCode> decryptData(byte[] recordBytes)
	{
		return backend.hashAsync(recordBytes);
	}

	@Override
	public final Single<HandshakeStatus> handshake(
			byte[] key, byte[] certificate,
			TlsDataChannel channel)
	{
		this.subscribeDevice(channel);
		// Retries resubscribe the whole chain, so each attempt resets the keystore again and gets
		// its own full timeout.
		return this.backend
				.resetKeystoreAsync()
				.flatMap((io.reactivex.functions.Function<Boolean, SingleSource<HandshakeStatus>>) reset -> this.sendHandshake(key, certificate, reset))
				.timeout(timeoutValue, timeoutUnit)
				.map(status -> this.requireSuccess((HandshakeStatus) status))
				.retryWhen(new RetryOnTimeout(this, retryDelay, retryDelayUnit, retryCount))
				.onErrorResumeNext(error -> mapError((Throwable) error));
	}

	@Override
	public final void setTimeout(int timeoutValue, TimeUnit timeoutUnit)
	{
		// Zero and negative values are rejected; the unit is stored as given.
		if (timeoutValue > 0) {
			this.timeoutValue = timeoutValue;
			this.timeoutUnit = timeoutUnit;
		} else {
			throw new IllegalArgumentException("TLS handshake timeout value invalid");
		}
	}

	@Override
	public final void setRetryPolicy(int retryCount, int retryDelay, TimeUnit retryDelayUnit) {
		// A count of 0 means one attempt only; the delay is stored unchecked.
		if (retryCount >= 0) {
			this.retryCount = retryCount;
			this.retryDelay = retryDelay;
			this.retryDelayUnit = retryDelayUnit;
		} else {
			throw new IllegalArgumentException("TLS handshake retry number invalid, min 0.");
		}
	}

	@Override
	public final void connectDevice(TlsDataChannel tlsDataChannel)
	{
		this.subscribeDevice(tlsDataChannel);
	}

	@Override
	public final io.reactivex.Flowable<byte[]> observeData()
	{
		return this.backend.getRandomBytesStream();
	}

	@Override
	public final Single<TlsSessionState> observeAlerts()
	{
		return this.backend.getStateAsync();
	}

	@Override
	public final void getSharedDeviceId()
	{
		// Resets the keystore and drops its result, then stops only the device record stream;
		// writes and alert watching stay active.
		this.backend.resetKeystoreAsync().subscribe(
				TlsHandshaker::ignoreStateValue,
				TlsHandshaker::ignoreSubjectError);
		if (this.deviceIdSubscription != null) {
			this.deviceIdSubscription.dispose();
			this.deviceIdSubscription = null;
		}
	}

	/**
	 * Carries the HandshakeStatus of an unsuccessful attempt from requireSuccess through retryWhen
	 * to mapError; the no-argument form leaves status null.
	 */
	static final class TlsHandshakeException
			extends RuntimeException
	{
		HandshakeStatus status;

		public TlsHandshakeException()
		{
			super();
		}

		public TlsHandshakeException(HandshakeStatus handshakeStatus)
		{
			super();
			this.status = handshakeStatus;
		}
	}
}
