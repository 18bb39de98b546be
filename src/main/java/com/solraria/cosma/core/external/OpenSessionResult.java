/*
 * Enum of session-open outcomes, where isSuccessful is true only for SUCCESSFUL and false for the
 * three failure values.
 */
package com.solraria.cosma.core.external;

import androidx.annotation.Keep;

/**
 * Possible results of a session-open request
 */
@Keep
public enum OpenSessionResult {

    UNKNOWN_ERROR,

    ACCESS_DENIED,

    SUCCESSFUL,

    INVALID_SIGNATURE;

    public final boolean isSuccessful() {
        return this.equals(SUCCESSFUL);
    }
}
