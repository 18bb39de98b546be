package com.solraria.cosma.communication.internal.store;

import com.solraria.cosma.communication.internal.event.EventDispatcher;
import com.solraria.cosma.communication.plugin.error.ErrorHandler;
import com.solraria.kaas.logging.Plop;

/**
 * The service's error handler, given to the plugins through PluginConfig: errors go to the
 * clients' error streams once the service has set its dispatcher.
 */
public final class ConfigStore implements ErrorHandler {

    private volatile EventDispatcher eventDispatcher;

    public void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    @Override
    public void handleException(Throwable exception) {
        EventDispatcher dispatcher = eventDispatcher;
        if (dispatcher == null) {
            Plop.e(exception, "Error before the service started");
            return;
        }
        dispatcher.dispatch(callback -> callback.onError(exception));
    }
}
