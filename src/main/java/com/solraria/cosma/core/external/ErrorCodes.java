package com.solraria.cosma.core.external;

import androidx.annotation.Keep;

/**
 * Values are distinct and consecutive, from 0xB01 (2817) to 0xB04 (2820).
 */
@Keep
public interface ErrorCodes {

    /**
     * Error due to a corrupted keystore
     */
    int ERROR_KEYSTORE_CORRUPTED = 0xB01;

    /**
     * Error due to no virtual-key in store
     */
    int ERROR_VK_NOT_PRESENT = 0xB02;

    /**
     * Error fetching virtual-key
     */
    int ERROR_VK_FETCH_FAILED = 0xB03;
    /**
     * Error due to unauthorized api access
     */
    int ERROR_API_UNAUTHORIZED = 0xB04;
}
