/*
 * Bounds retries of a Flowable of errors: each error is paired with a count from 1 to 3, and the
 * pair selects either a delay that grows with the count or passing the error on.
 */
package com.solraria.cosma.ble.internal.retry;

import androidx.core.util.Pair;

import com.solraria.kaas.logging.Plop;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public final class RetryOnAnyException implements Function {

    private final Class<? extends Exception> exceptionType;

    public RetryOnAnyException(Class<? extends Exception> exceptionType) {
        this.exceptionType = exceptionType;
    }

    private Publisher retryDelay(Pair<Throwable, Integer> retryDecision) {
        int retryUntilError = retryDecision.second;
        if (retryUntilError == PROPAGATE_ERROR) {
            return Flowable.error(retryDecision.first);
        } else {
            // The delay grows with the attempt, so count 1 waits 100 ms and count 2 waits 200 ms.
            return Flowable.timer((long) retryUntilError * 100, TIME_UNIT);
        }
    }

    private Pair<Throwable, Integer> retryDecision(Throwable error, Integer retryCount) {
        // The third error propagates whatever its type, so there are at most two delays; errors E,
        // E, E give 100 ms, then 200 ms, then the third E is re-emitted.
        if (retryCount >= MAX_RETRIES) {
            Plop.e("Calling RetryMultipleTimes for the %d time (max. num of retries is %d). Propagating the error.",
                    retryCount, MAX_RETRIES);
            return new Pair<>(error, PROPAGATE_ERROR);
        }

        // Only errors of exceptionType are retried, and any other type propagates at its first
        // occurrence.
        if (exceptionType.isInstance(error)) {
            Plop.e("Calling RetryMultipleTimes for the %d time (max. num of retries is %d). Perform a retry",
                    retryCount, MAX_RETRIES);
            return new Pair<>(error, retryCount);
        }

        Plop.e("Calling RetryMultipleTimes for the %d time, but with a different exception then %s. Propagating the error",
                retryCount, error);
        return new Pair<>(error, PROPAGATE_ERROR);
    }


    @Override
    public final Object apply(Object upstream) {
        return ((Flowable) upstream)
                .zipWith(Flowable.range(1, MAX_RETRIES),
                        (io.reactivex.functions.BiFunction<Throwable, Integer, Pair<Throwable, Integer>>) this::retryDecision)
                .flatMap((Function<Pair<Throwable, Integer>, Publisher>) this::retryDelay);
    }

    private final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
    /**
     * This sentinel cannot collide with the real counts, which run from 1 to 3.
     */
    private static final int PROPAGATE_ERROR = -4224;
    private static final int MAX_RETRIES = 3;
}
