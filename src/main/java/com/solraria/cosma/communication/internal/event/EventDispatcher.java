/*
 * Keeps a thread-safe list of client callbacks and runs each dispatched event once per registered
 * callback, in registration order.
 */
package com.solraria.cosma.communication.internal.event;

import com.solraria.cosma.communication.internal.CommunicationController.ServiceCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each service event to every registered client callback.
 */
public final class EventDispatcher {

    /**
     * Copy-on-write, so a dispatch iterates a snapshot: callbacks added or removed during delivery
     * take effect from the next dispatch.
     */
    private final List<ServiceCallback> callbacks = new CopyOnWriteArrayList<>();

    public void registerCallback(ServiceCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(ServiceCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatch(Event event) {
        for (ServiceCallback callback : callbacks) {
            event.deliver(callback);
        }
    }

    public void clear() {
        callbacks.clear();
    }

    public interface Event {
        void deliver(ServiceCallback callback);
    }
}
