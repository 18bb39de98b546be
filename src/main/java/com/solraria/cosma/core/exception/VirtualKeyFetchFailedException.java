/*
 * Unchecked IllegalStateException subtype, with only the default no-message constructor available.
 */
package com.solraria.cosma.core.exception;

import androidx.annotation.Keep;

@Keep
public class VirtualKeyFetchFailedException extends IllegalStateException{
}
