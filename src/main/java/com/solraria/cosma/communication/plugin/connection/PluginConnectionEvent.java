/*
 * Connection event passed to plugins, pairing a connect or disconnect kind with the device
 * addresses known at that moment. Instances come only from the static factory, because the
 * constructor is private, and the factory copies the given addresses into a fresh list. Whether
 * the event counts as connected comes from that address list, not from the event kind. The nested
 * enum maps each kind to its ConnectionEvent counterpart.
 */
package com.solraria.cosma.communication.plugin.connection;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.connection.ConnectionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class PluginConnectionEvent {

    private final ConnectEvent event;
    /**
     * Returned as-is by the getter, so callers get this list itself rather than a copy.
     */
    private final List<String> connectedDeviceAddresses;

    private PluginConnectionEvent(ConnectEvent event, List<String> connectedDeviceAddresses) {
        this.event = event;
        this.connectedDeviceAddresses = connectedDeviceAddresses;
    }

    /**
     * Copies the addresses so later changes to the caller's collection are not seen here; a null
     * collection becomes an empty list, so the stored list is never null.
     */
    public static PluginConnectionEvent build(ConnectEvent event, Collection<String> connectedDeviceAddresses) {
        List<String> connectedDeviceList = new ArrayList<>();
        if (connectedDeviceAddresses != null) {
            connectedDeviceList.addAll(connectedDeviceAddresses);
        }

        return new PluginConnectionEvent(event, connectedDeviceList);
    }

    public List<String> getConnectedDeviceAddresses() {
        return connectedDeviceAddresses;
    }

    /**
     * True when at least one address is present, so a DEVICE_DISCONNECTED event that still lists
     * one remaining device returns true.
     */
    public boolean isConnected() {
        return connectedDeviceAddresses != null && !connectedDeviceAddresses.isEmpty();
    }

    public ConnectEvent getEvent() {
        return event;
    }

    @Override
    public String toString() {
        if (connectedDeviceAddresses != null) {
            return PluginConnectionEvent.class.getSimpleName() + " / Connected = " + event + " / Devices = " + connectedDeviceAddresses.toString();
        } else {
            return PluginConnectionEvent.class.getSimpleName() + " / Connected = " + event + " / Devices = null";
        }
    }

    @Keep
    public enum ConnectEvent {
        DEVICE_CONNECTED(ConnectionEvent.DeviceConnectionEvent.DEVICE_CONNECTED),
        DEVICE_DISCONNECTED(ConnectionEvent.DeviceConnectionEvent.DEVICE_DISCONNECTED);

        private final ConnectionEvent.DeviceConnectionEvent deviceConnectionEvent;

        ConnectEvent(ConnectionEvent.DeviceConnectionEvent deviceConnectionEvent) {
            this.deviceConnectionEvent = deviceConnectionEvent;
        }

        public final ConnectionEvent.DeviceConnectionEvent toDeviceConnectionEvent() {
            return deviceConnectionEvent;
        }
    }
}
