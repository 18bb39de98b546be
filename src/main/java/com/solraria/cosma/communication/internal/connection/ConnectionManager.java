/*
 * Subscribes to each added plugin's connection stream and, on every plugin event, stores that
 * plugin's current address list, rebuilds the union over all plugins and pushes the merged event
 * into a BehaviorProcessor. The same event is then dispatched to the registered client callbacks.
 * A new subscriber to connectionEvents first gets the latest merged event, or the all-disconnected
 * default if no plugin has reported yet.
 */
package com.solraria.cosma.communication.internal.connection;

import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.internal.event.EventDispatcher;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.connection.PluginConnectionEvent;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges the started plugins' connection events into one ConnectionEvent over the devices of all
 * plugins; when none is left connected, the event is ALL_DEVICES_DISCONNECTED.
 */
public final class ConnectionManager {

    private final EventDispatcher dispatcher;
    /**
     * Last reported address list per plugin; entries are only replaced, never removed, so a plugin
     * whose stream ends or fails keeps counting with its last devices.
     */
    private final Map<Plugin, List<String>> connectedDevices = new HashMap<>();
    private final BehaviorProcessor<ConnectionEvent> events =
            BehaviorProcessor.createDefault(ConnectionEvent.buildForAllDisconnected());
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public ConnectionManager(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void addPlugin(Plugin plugin) {
        // If a plugin's stream fails, the error is logged and only that plugin's subscription
        // ends.
        subscriptions.add(plugin.getConnectionInterface().connectionStateChanged()
                .subscribe(event -> onPluginEvent(plugin, event),
                        e -> Plop.e(e, "Connection events of plugin %s failed", plugin.getName())));
    }

    /**
     * Synchronized so map updates and onNext calls coming from several plugin streams never
     * interleave.
     */
    private synchronized void onPluginEvent(Plugin plugin, PluginConnectionEvent event) {
        connectedDevices.put(plugin, event.getConnectedDeviceAddresses());
        // LinkedHashSet drops an address reported by two plugins: A with [x, y] and B with [y, z]
        // give three addresses, not four.
        Set<String> addresses = new LinkedHashSet<>();
        for (List<String> devices : connectedDevices.values()) {
            addresses.addAll(devices);
        }
        // The event type always comes from the plugin that just reported, even when all the
        // addresses come from other plugins.
        events.onNext(addresses.isEmpty() ? ConnectionEvent.buildForAllDisconnected()
                : ConnectionEvent.build(event.getEvent().toDeviceConnectionEvent(), addresses));
        notifyCurrentState();
    }

    public Flowable<ConnectionEvent> connectionEvents() {
        return events;
    }

    /**
     * Sends the latest event to the registered callbacks, e.g. to a client that just bound.
     */
    public void notifyCurrentState() {
        ConnectionEvent event = events.getValue();
        dispatcher.dispatch(callback -> callback.onConnectionEvent(event));
    }

    public void stop() {
        subscriptions.dispose();
    }
}
