package com.solraria.kaas.core.repository;

import androidx.annotation.Keep;

/**
 * Error codes
 */
@Keep
public interface ApiErrorCode
{

    /**
     * No error.
     */
    int NO_ERROR = 0;

    /**
     * Authentication denied.
     */
    int AUTHENTICATION_DENIED = 1;

    /**
     * Default unknown error code.
     */
    int UNKNOWN_ERROR = 100;
}
