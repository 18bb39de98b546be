package com.solraria.kaas.core.repository;

import androidx.annotation.Keep;

/**
 * Http logging level enumeration.
 */
@Keep
public enum HttpLogLevel
{

    /**
     * No logging.
     */
    NONE,

    /**
     * Basic logging.
     */
    BASIC,

    /**
     * Logging including headers.
     */
    HEADERS,

    /**
     * Logging including headers and body.
     */
    BODY
}
