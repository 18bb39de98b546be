/*
 * Checks that the retry handler retries only errors of the class it is given, at most twice, and
 * lets any other error through after the first attempt.
 */
package com.solraria.cosma.ble.internal.retry;

import static org.junit.Assert.assertEquals;

import com.solraria.cosma.ble.gatt2.GattConnectionException;

import io.reactivex.Single;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryOnAnyExceptionTest {

    /**
     * Defer rebuilds the source on each subscription, so every retry bumps attempts; the first
     * failures attempts emit the error and later ones emit true.
     */
    private static Single<Boolean> failing(AtomicInteger attempts, int failures, Exception error) {
        return Single.defer(() -> attempts.incrementAndGet() <= failures ? Single.<Boolean>error(error) : Single.just(true))
                .retryWhen(new RetryOnAnyException(GattConnectionException.class));
    }

    @Test
    public void retriesItsExceptionTwiceAndPassesOnOthersAtOnce() {
        AtomicInteger attempts = new AtomicInteger();
        failing(attempts, 2, new GattConnectionException("lost")).test().awaitDone(5, TimeUnit.SECONDS)
                .assertValue(true);
        // Two failures mean two retries, and the third attempt succeeds: 3 attempts.
        assertEquals(3, attempts.get());

        attempts.set(0);
        failing(attempts, 3, new GattConnectionException("lost")).test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(GattConnectionException.class);
        // With three failures the third attempt's error is passed on and there is no fourth
        // attempt.
        assertEquals(3, attempts.get());

        attempts.set(0);
        failing(attempts, 1, new IllegalStateException()).test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(IllegalStateException.class);
        // A different exception class ends things after the first attempt.
        assertEquals(1, attempts.get());
    }
}
