/*
 * Callback through which exceptions raised on the plugin side are handed over for handling.
 */
package com.solraria.cosma.communication.plugin.error;

import androidx.annotation.Keep;

@Keep
public interface ErrorHandler {

    void handleException(Throwable exception);

}
