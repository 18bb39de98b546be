/*
 * Carries the kind of connection change together with a snapshot of the connected device
 * addresses, and answers whether anything is still connected. The builders either copy a
 * collection into a fresh list or make the all-disconnected event with a null list, and both
 * isConnected and toString handle that null.
 */
package com.solraria.cosma.communication.connection;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class ConnectionEvent {

    private final DeviceConnectionEvent event;
    private final List<String> connectedDeviceAddresses;

    public ConnectionEvent(DeviceConnectionEvent event, List<String> connectedDeviceAddresses) {
        this.event = event;
        this.connectedDeviceAddresses = connectedDeviceAddresses;
    }

    /**
     * Copies the collection into a new ArrayList, so later changes to the caller's collection
     * don't show in the event; a null collection throws from the ArrayList constructor.
     */
    public static ConnectionEvent build(DeviceConnectionEvent event, Collection<String> connectedDeviceAddresses) {
        ArrayList<String> deviceNames = new ArrayList<>(connectedDeviceAddresses);
        return new ConnectionEvent(event, deviceNames);
    }

    public static ConnectionEvent buildForAllDisconnected() {
        return new ConnectionEvent(DeviceConnectionEvent.ALL_DEVICES_DISCONNECTED, null);
    }

    public List<String> getConnectedDeviceAddresses() {
        return connectedDeviceAddresses;
    }

    public DeviceConnectionEvent getEvent() {
        return event;
    }

    /**
     * True only when the list is non-null and non-empty and the kind isn't
     * ALL_DEVICES_DISCONNECTED; the event from buildForAllDisconnected fails at the first check
     * and gives false.
     */
    public boolean isConnected() {
        return connectedDeviceAddresses != null
                && !connectedDeviceAddresses.isEmpty()
                && !event.equals(DeviceConnectionEvent.ALL_DEVICES_DISCONNECTED);
    }

    @Override
    public String toString() {
        if (connectedDeviceAddresses != null) {
            return ConnectionEvent.class.getSimpleName() + " / Connected = " + event + " / Devices = " + connectedDeviceAddresses.toString();
        } else {
            return ConnectionEvent.class.getSimpleName() + " / Connected = " + event + " / Devices = null";
        }
    }

    @Keep
    public enum DeviceConnectionEvent {
        DEVICE_CONNECTED,
        DEVICE_DISCONNECTED,
        ALL_DEVICES_DISCONNECTED
    }

}
