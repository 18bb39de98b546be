package com.solraria.kaas.core.security.handshake;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.tls.TlsDataChannel;
import com.solraria.kaas.core.security.core.HandshakeStatus;
import com.solraria.kaas.core.security.core.SecurityCoreAsync;
import com.solraria.kaas.core.security.core.SecurityResultCode;
import com.solraria.kaas.core.security.core.SimpleResultCode;
import com.solraria.kaas.core.security.core.TlsSessionState;

import g.a.b0;
import g.a.e0.c_2;
import g.a.h0.f_2;
import g.a.q;
import g.a.r;
import g.a.s;
import g.a.w;
import g.a.x;

import java.util.concurrent.TimeUnit;

import l.c.b_2;

/**
 * TLS Handshake implementation.
 */
public final class TlsHandshaker
		implements TlsHandshakeApi
{
	private int timeoutValue = 5;
	private TimeUnit timeoutUnit = TimeUnit.SECONDS;
	private int retryCount = 0;
	private int retryDelay = 0;
	private TimeUnit retryDelayUnit = TimeUnit.MILLISECONDS;
	private r<Boolean> stateSubject = null;
	private Boolean fatalAlert = false;
	private c_2 stateSubscription = null;
	private c_2 deviceIdSubscription = null;
	private c_2 writeSubscription = null;
	private c_2 fatalSubscription = null;
	private final SecurityCoreAsync backend;
	private final w scheduler;
	private q<Boolean> retrySignal = q.a((s<Boolean>) this::setStateSubject);

	public TlsHandshaker(SecurityCoreAsync backend)
	{
		super();
		this.backend = backend;
		this.scheduler = g.a.m0.b_2.d();
	}

	private HandshakeStatus requireSuccess(HandshakeStatus handshakeStatus)
	{
		boolean success = handshakeStatus.isSuccess();
		if (success) {
			return handshakeStatus;
		}
		throw new TlsHandshakeException(handshakeStatus);
	}

	private b0 sendHandshake(byte[] key, byte[] certificate, Boolean reset)
	{
		return backend.encryptWithCodeAsync(key, certificate);
	}

	private b_2 sendAndWatch(TlsDataChannel channel, byte[] bytes)
	{
		return channel.writeData(bytes).d().b((f_2<TlsWriteDataResponse>) response -> this.onWriteResponse(bytes, response));
	}

	@SuppressWarnings("EmptyMethod")
	private static void doNothing()
	{ }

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
		Object[] logArgs = {result.toString()};
	}

	private void setStateSubject(r<Boolean> subject)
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

	private b_2 encodeRecord(byte[] data)
	{
		return this.backend.checkKeyCodeAsync(data).d();
	}

	private static void logResponse(TlsWriteDataResponse response)
	{
		Object[] logArgs = {response.getState()};
	}

	private static void ignoreFatalError(Throwable t) { }

	private void subscribeDevice(TlsDataChannel channel)
	{
		if (this.deviceIdSubscription != null) {
			this.deviceIdSubscription.dispose();
			this.deviceIdSubscription = null;
		}
		this.disposeAll();
		this.stateSubscription = this.retrySignal.a(
				this::onStateChanged,
				TlsHandshaker::ignoreRetryError,
				TlsHandshaker::doNothing);
		this.deviceIdSubscription = channel.getSharedDeviceId()
				.b(this.scheduler)
				.a(this.scheduler)
				.f(CipheredDataContainer::getData)
				.c(this::encodeRecord)
				.a((f_2<SecurityResultCode>) TlsHandshaker::logEvent, (f_2<Throwable>) TlsHandshaker::ignoreDeviceIdError);
		this.writeSubscription = this.backend.getPublicKeyStream()
				.a(this.scheduler)
				.c(bytes -> this.sendAndWatch(channel, bytes))
				.a((f_2<TlsWriteDataResponse>) TlsHandshaker::logResponse, (f_2<Throwable>) TlsHandshaker::ignoreWriteError);
		System.out.println("Plop1");
		this.fatalSubscription = this.backend.getStateChanges()
				.a(this.scheduler)
				.a(
						(f_2<TlsSessionState>) this::onAlert,
						(f_2<Throwable>) TlsHandshaker::ignoreFatalError);
	}

	@SuppressWarnings("EmptyMethod")
	private static void ignoreWriteError(Throwable t) { }

	private static b0 mapError(Throwable throwable)
	{
		return throwable instanceof TlsHandshakeException ? x.b(((TlsHandshakeException) throwable).status) : x.a(throwable);
	}

	@SuppressWarnings("EmptyMethod")
	private static void ignoreStateValue(Boolean ignored) { }

	private static void ignoreSubjectError(Throwable thrown) { }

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
	public final x<SimpleResultCode> decryptData(byte[] recordBytes)
	{
		return backend.hashAsync(recordBytes);
	}

	@Override
	public final x<HandshakeStatus> handshake(
			byte[] key, byte[] certificate,
			TlsDataChannel channel)
	{
		this.subscribeDevice(channel);
		return this.backend
				.resetKeystoreAsync()
				.a((g.a.h0.g_2<Boolean, b0>) reset -> this.sendHandshake(key, certificate, reset))
				.b(timeoutValue, timeoutUnit)
				.e(status -> this.requireSuccess((HandshakeStatus) status))
				.h(new RetryOnTimeout(this, retryDelay, retryDelayUnit, retryCount))
				.f(error -> mapError((Throwable) error));
	}

	@Override
	public final void setTimeout(int timeoutValue, TimeUnit timeoutUnit)
	{
		if (timeoutValue > 0) {
			this.timeoutValue = timeoutValue;
			this.timeoutUnit = timeoutUnit;
		} else {
			throw new IllegalArgumentException("TLS handshake timeout value invalid");
		}
	}

	@Override
	public final void setRetryPolicy(int retryCount, int retryDelay, TimeUnit retryDelayUnit) {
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
	public final g.a.h_2<byte[]> observeData()
	{
		return this.backend.getRandomBytesStream();
	}

	@Override
	public final x<TlsSessionState> observeAlerts()
	{
		return this.backend.getStateAsync();
	}

	@Override
	public final void getSharedDeviceId()
	{
		this.backend.resetKeystoreAsync().a(
				TlsHandshaker::ignoreStateValue,
				TlsHandshaker::ignoreSubjectError);
		if (this.deviceIdSubscription != null) {
			this.deviceIdSubscription.dispose();
			this.deviceIdSubscription = null;
		}
	}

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
