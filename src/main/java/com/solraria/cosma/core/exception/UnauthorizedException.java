/*
 * Unchecked, since it extends IllegalStateException, and offers only a no-argument constructor.
 */
package com.solraria.cosma.core.exception;

import androidx.annotation.Keep;

@Keep
public class UnauthorizedException extends IllegalStateException {
}
