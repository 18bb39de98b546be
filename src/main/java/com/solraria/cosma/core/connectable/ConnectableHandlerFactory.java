/*
 * Static creation point that hands its four dependencies straight to the ConnectableHandler
 * constructor, which is protected and so reachable from this package; each call builds a new
 * handler.
 */
package com.solraria.cosma.core.connectable;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.virtualkey.VirtualKeyUseCase;

import dagger.internal.Factory;

public final class ConnectableHandlerFactory {
    public static ConnectableHandler create(
        TaskExecutor taskExecutor,
        Clearable clearable,
        VirtualKeyUseCase virtualKeyUseCase,
        CommunicationController communicationController
    ) {
        return new ConnectableHandler(taskExecutor, clearable, virtualKeyUseCase, communicationController);
    }
}
