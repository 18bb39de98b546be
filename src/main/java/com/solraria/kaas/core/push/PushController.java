package com.solraria.kaas.core.push;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.reactivex.Single;

/**
 * getPushToken wraps its token in x, while isEnabled answers directly.
 */
@Keep
public interface PushController
{
    /**
     * Returns the push token
     */
    @NonNull
    Single<PushToken> getPushToken();

    /**
     * Returns whether push is enabled
     */
    boolean isEnabled();
}
