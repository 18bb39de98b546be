/*
 * Decides, for a handshake chain that uses retryWhen, whether each failure starts another attempt.
 * apply holds every error back by the configured delay and passes it to handleRetry, which answers
 * with one item to resubscribe or an error to stop. attemptCount is kept across all the errors of
 * one chain and counts the retries granted so far.
 */
package com.solraria.kaas.core.security.handshake;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

/**
 * Retry handshake.
 */
final class RetryOnTimeout
		implements Function
{
	private int       retryDelay;
	private TimeUnit  retryDelayUnit;
	private int       retryCount;
	/**
	 * Retries granted so far; set back to 0 once the limit is reached so the instance starts
	 * fresh.
	 */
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
		final Flowable flowable = (Flowable) o;

		// retryWhen resubscribes on any item emitted here, so the item's value does not matter,
		// only whether an item or an error comes out.
		return flowable
				.delay(retryDelay, retryDelayUnit)
				.flatMap((Function<Throwable, Publisher>) throwable -> handleRetry(retryCount, throwable));
	}

	private Publisher handleRetry(int maxAttemptCount, Throwable throwable) {
		// With retryCount 2, the first and second failures see 0 and 1, both below 2, and are
		// retried; the third sees 2 and is passed on, so three attempts in total. With retryCount
		// 0 the first failure is passed on.
		boolean errorIsTransient = (attemptCount < maxAttemptCount);
		Publisher result;
		if (errorIsTransient == false) {
			attemptCount = 0;
			result = Flowable.error(throwable);
		} else if (throwable instanceof TlsHandshaker.TlsHandshakeException) {
			attemptCount++;
			result = Flowable.just(((TlsHandshaker.TlsHandshakeException) throwable).status);
		} else if (throwable instanceof TimeoutException) {
			attemptCount++;
			result = Flowable.just(new TlsHandshaker.TlsHandshakeException());
		} else {
			// Errors that are neither an unsuccessful status nor a timeout end the chain at once
			// and do not use up an attempt.
			result = Flowable.error(throwable);
		}
		return result;
	}
}
