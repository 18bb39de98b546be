package com.solraria.cosma.ble.internal.retry;

import g.a.h0.g_2;
import g.a.h_2;

import java.util.concurrent.TimeUnit;

import l.c.b_2;

/**
 * Errors of exceptionType are retried after 1000 units of timeUnit, with no attempt count kept
 * here. Other errors are passed on.
 */
public final class RetryAfterDelay implements g_2 {

    private final TimeUnit timeUnit;

    private final Class<? extends Exception> exceptionType;

    public RetryAfterDelay(TimeUnit timeUnit, Class<? extends Exception> exceptionType) {
        this.timeUnit = timeUnit;
        this.exceptionType = exceptionType;
    }

    private b_2 delayFor(Throwable error) {
        // A null exceptionType matches nothing, so every error is passed on.
        if (exceptionType != null && exceptionType.isInstance(error)) {
            return h_2.c(1000L, timeUnit);
        } else {
            return h_2.a(error);
        }
    }


    @Override
    public final Object apply(Object upstream) {
        return ((h_2) upstream)
                .c((g_2<Throwable, b_2>) this::delayFor);
    }
}
