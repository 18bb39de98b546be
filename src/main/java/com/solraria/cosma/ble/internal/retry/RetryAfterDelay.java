/*
 * Maps each error in a Flowable of errors either to a delay or to a re-emitted error. An error of
 * exceptionType becomes a timer of 1000 units of timeUnit, while any other error, or every error
 * when exceptionType is null, is passed on. No retry limit applies, and the unit scales the wait:
 * with SECONDS it is 1000 seconds.
 */
package com.solraria.cosma.ble.internal.retry;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public final class RetryAfterDelay implements Function {

    private final TimeUnit timeUnit;

    private final Class<? extends Exception> exceptionType;

    public RetryAfterDelay(TimeUnit timeUnit, Class<? extends Exception> exceptionType) {
        this.timeUnit = timeUnit;
        this.exceptionType = exceptionType;
    }

    private Publisher delayFor(Throwable error) {
        if (exceptionType != null && exceptionType.isInstance(error)) {
            return Flowable.timer(1000L, timeUnit);
        } else {
            return Flowable.error(error);
        }
    }


    @Override
    public final Object apply(Object upstream) {
        return ((Flowable) upstream)
                .flatMap((Function<Throwable, Publisher>) this::delayFor);
    }
}
