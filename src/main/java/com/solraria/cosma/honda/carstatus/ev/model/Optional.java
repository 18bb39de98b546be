package com.solraria.cosma.honda.carstatus.ev.model;

import androidx.annotation.Keep;

/**
 * A value that may be absent: {@code of(null)} holds nothing (see ByteUtils.optionalFromByte).
 */
@Keep
public final class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    /** @return the value, or null when absent. */
    public T get() {
        return value;
    }
}
