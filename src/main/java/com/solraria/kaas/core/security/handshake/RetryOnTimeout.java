package com.solraria.kaas.core.security.handshake;

import g.a.h0.g_2;
import g.a.h_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import l.c.b_2;

/**
 * Retry handshake.
 */
final class RetryOnTimeout
		implements g_2
{
	private int       retryDelay;
	private TimeUnit  retryDelayUnit;
	private int       retryCount;
	private int       attemptCount;

	RetryOnTimeout(TlsHandshaker handshaker, int retryDelay, TimeUnit retryDelayUnit, int retryCount)
	{
		this.retryDelay     = retryDelay;
		this.retryDelayUnit = retryDelayUnit;
		this.retryCount     = retryCount;
		this.attemptCount   = 0;
	}

	@Override
	public final Object apply(Object o)
	{
		final h_2 flowable = (h_2) o;

		return flowable
				.a(retryDelay, retryDelayUnit)
				.c((g_2<Throwable, b_2>) throwable -> handleRetry(retryCount, throwable));
	}

	private b_2 handleRetry(int maxAttemptCount, Throwable throwable) {
		boolean errorIsTransient = (attemptCount < maxAttemptCount);
		b_2 result;
		if (errorIsTransient == false) {
			Object[] logArgs = {maxAttemptCount, throwable};
			attemptCount = 0;
			result = h_2.a(throwable);
		} else if (throwable instanceof TlsHandshaker.TlsHandshakeException) {
			Object[] logArgs = {attemptCount};
			attemptCount++;
			result = h_2.d(((TlsHandshaker.TlsHandshakeException) throwable).status);
		} else if (throwable instanceof TimeoutException) {
			Object[] logArgs = {attemptCount};
			attemptCount++;
			result = h_2.d(new TlsHandshaker.TlsHandshakeException());
		} else {
			result = h_2.a(throwable);
		}
		return result;
	}
}
