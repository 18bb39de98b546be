/*
 * Outcome that revokeVirtualKey reports: success or an unspecified error.
 */
package com.solraria.kaas.core.repository;

import androidx.annotation.Keep;

@Keep
public enum VirtualKeyRevocationResult
{

    SUCCESSFUL,

    UNKNOWN_ERROR
}
