/*
 * Holds a timer length and its TimeUnit together, so 30 with SECONDS means thirty seconds; the
 * constructor stores both as given, with no range or null check.
 */
package com.solraria.cosma.honda.vehiclewarning;

import androidx.annotation.Keep;

import java.util.concurrent.TimeUnit;

@Keep
public class WarningTimerConfig {
    private final long timerValue;
    private final TimeUnit timeUnit;

    public WarningTimerConfig(long timerValue, TimeUnit timeUnit) {
        this.timerValue = timerValue;
        this.timeUnit = timeUnit;
    }


    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public long getTimerValue() {
        return timerValue;
    }

}
