package com.solraria.cosma.ble.plugin;

import android.bluetooth.BluetoothDevice;

import com.solraria.cosma.ble.internal.filter.DeviceFilter;
import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.ble.advertising.BleAdvertiser;
import com.solraria.cosma.ble.channel.CommunicationChannel;
import com.solraria.cosma.ble.gatt2.CharacteristicPayload;
import com.solraria.cosma.ble.gatt2.DeviceValue;
import com.solraria.cosma.ble.gatt2.GattConnection;
import com.solraria.cosma.ble.gatt2.SupportedDevice;
import com.solraria.cosma.ble.gatt.GattServerManager;
import com.solraria.cosma.ble.write.WriteDataSender;
import com.solraria.cosma.ble.core.util.ByteUtils;
import com.solraria.cosma.communication.authentication.AuthenticationController;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.plugin.authentication.PluginAuthenticationHandler;
import com.solraria.cosma.communication.plugin.connection.PluginConnectionEvent;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bridges the GATT server events to the plugin's connection and data streams. It keeps one
 * GattConnection per device, keyed by the device address in lower case. findDevice, removeDevice
 * and getOrCreateDevice access that map under the lock.
 */
public class BleCommunicationPlugin implements Plugin.Communication, Plugin.Connection {
    private final GattServerManager gattServer;
    private final WriteDataSender dataWriter;
    private final BleAdvertiser authenticator;
    private final DeviceFilter authManager;
    private final Sequencer deviceStore;
    /**
     * Keys are addresses lower-cased with Locale.US, so "AA:BB" and "aa:bb" map to the same entry.
     * Every lookup must apply the same normalisation or it will miss existing connections.
     */
    private final Map<String, GattConnection> connectedDevices;
    private final CompositeDisposable subscriptions;
    private final io.reactivex.processors.PublishProcessor<PluginConnectionEvent> connectionStateSubject;
    private final io.reactivex.processors.PublishProcessor<DataContainer> dataReceivedSubject;
    private final Lock lock;
    private PluginConfig config;
    /**
     * Null while no advertising subscription is held. startVehicleAuthentication only starts
     * advertising when this is null, so two advertising subscriptions never exist at once.
     */
    private Disposable vehicleSubscription;

    public BleCommunicationPlugin(final GattServerManager gattServer,
                                  final WriteDataSender dataWriter,
                                  final BleAdvertiser authenticator,
                                  final DeviceFilter authManager,
                                  final Sequencer deviceStore) {
        this.gattServer = gattServer;
        this.dataWriter = dataWriter;
        this.authenticator = authenticator;
        this.authManager = authManager;
        this.deviceStore = deviceStore;

        connectedDevices = new HashMap<>();
        subscriptions = new CompositeDisposable();
        connectionStateSubject = io.reactivex.processors.PublishProcessor.create();
        dataReceivedSubject = io.reactivex.processors.PublishProcessor.create();
        lock = new ReentrantLock();
    }

    /**
     * Returns null for a device that has no entry, for example one that was already removed.
     */
    private GattConnection findDevice(final BluetoothDevice device) {
        try {
            lock.lock();
            // Locale.US keeps lower-casing independent of the phone's default locale, so keys stay
            // identical to the ones written by getOrCreateDevice.
            final String address = device.getAddress().toLowerCase(Locale.US);

            return connectedDevices.get(address);
        } finally {
            lock.unlock();
        }
    }

    /**
     * <p>Will be executed with each characteristic write.</p>
     *
     * @param characteristic the characteristic that was written
     */
    private void onCharacteristicWrite(CharacteristicPayload characteristic) {

        BluetoothDevice device = characteristic.getDevice();
        GattConnection connection = findDevice(device);

        // Writes from a device without a connection entry are logged and dropped. This covers
        // devices never registered and devices already removed.
        if (connection == null) {
            Plop.e("Received Write characteristic event from a not connected device %s", device.getAddress());
            return;
        }

        // The connection's router handles the payload. Its responses come back through the
        // subscription set up in getOrCreateDevice.
        connection.getRouter().onDataReceived(characteristic);
    }

    /**
     * <p>Will be executed with each MTU change.</p>
     *
     * @param deviceValue the MTU change value and the affected device
     */
    private void onMtuChanged(DeviceValue deviceValue) {
        // An MTU event also registers the device, so a connection entry can exist before the
        // device's connection-state event arrives.
        getOrCreateDevice(deviceValue.getDevice());
        deviceValue.getValue();
    }

    /**
     * <p>Will be executed after each successful read operation.</p>
     *
     * @param connection the connection the data was received on
     * @param received   the received data
     */
    private void onDataReceived(GattConnection connection, DataContainer received) {
        // Responses from every connection go to the same subject, whichever device produced them.
        dataReceivedSubject.onNext(received);
    }

    /**
     * <p>Will be executed after the authentication has been completed.</p>
     *
     * @param connection the connection
     * @param address    the Bluetooth address of the device
     * @param result     the result of authentication process
     */
    private void onAuthenticationResult(GattConnection connection,
                                        String address,
                                        androidx.core.util.Pair<DeviceFilter.FilterResult, AuthenticationController.AuthenticationState> result) {
        DeviceFilter.FilterResult keyInfo = result.first;
        AuthenticationController.AuthenticationState authState = result.second;

        // Both results are stored before branching. A later connection event for this device then
        // sees hasAuthState() and does not authenticate again.
        connection.setKeyInfo(keyInfo);
        connection.setAuthState(authState);

        // The connected event is sent only when both the filter and the authentication succeeded.
        // Any other outcome disconnects and drops the device.
        if (keyInfo.isSuccessful() && authState.isSuccessful()) {
            notifyConnectionEvent(PluginConnectionEvent.ConnectEvent.DEVICE_CONNECTED);
        } else {
            removeDevice(connection.getDevice());
        }
    }

    /**
     * <p>Notifys registered listeners that some connection state for a device has been changed.</p>
     *
     * @param state the state that has been changed
     */
    private void notifyConnectionEvent(PluginConnectionEvent.ConnectEvent state) {
        // The local list below shadows the field of the same name. The event lists only
        // authenticated connections, so devices still authenticating or already failed are left
        // out.
        List<String> connectedDevices;
        try {
            lock.lock();
            Collection<GattConnection> connections = this.connectedDevices.values();
            connectedDevices = new ArrayList<>(connections.size());

            for (GattConnection connection : connections) {
                if (connection.isAuthenticated()) {
                    connectedDevices.add(connection.getAddress());
                }
            }
        } finally {
            lock.unlock();
        }

        PluginConnectionEvent event = PluginConnectionEvent.build(state, connectedDevices);
        connectionStateSubject.onNext(event);
    }

    /**
     * <p>Will be executed on each connection state change of the gatt server. Starts the
     * authentication for supported devices and removes unsupported ones.</p>
     * <p>NOTE: The authentication will always be initiated with the Tls protocol.</p>
     *
     * @param descriptor    the vehicle that was configured for
     * @param authenticator the handler used to authenticate the device
     * @param supported     the device that should be checked
     */
    private void onAuthenticationRequest(VehicleDescriptor descriptor,
                                         PluginAuthenticationHandler authenticator,
                                         SupportedDevice supported) {
        // An unsupported state removes the device. If it had no entry, removeDevice does nothing
        // and sends no event.
        if (!supported.isSupported()) {
            removeDevice(supported.getDevice());
            return;
        }

        GattConnection connection = getOrCreateDevice(supported.getDevice());
        DeviceFilter authManager = this.authManager;

        final String address = connection.getAddress();

        // This device has already been through authentication, so it is not started again. The
        // connected event is re-sent only if that authentication succeeded.
        if (connection.hasAuthState()) {

            if (connection.isAuthenticated()) {
                notifyConnectionEvent(PluginConnectionEvent.ConnectEvent.DEVICE_CONNECTED);
            }

            return;
        }

        // Filtering runs first over a channel built with true. Only its result reaches
        // authenticateDevice, which uses a channel built with false. Results and errors both end
        // in handlers that store the states on the connection.
        Disposable newSubscription = authManager
                .filter(descriptor, new CommunicationChannel(connection, true))
                .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<DeviceFilter.FilterResult, SingleSource>) result -> authenticateDevice(authenticator, connection, result)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        (Consumer<androidx.core.util.Pair<DeviceFilter.FilterResult, AuthenticationController.AuthenticationState>>) pair -> onAuthenticationResult(connection, address, pair),
                        (Consumer<Throwable>) e -> onAuthenticationError(address, connection, e)
                );

        // Registered on the connection, not on the plugin-wide subscriptions.
        connection.addSubscription(newSubscription);
    }

    /**
     * <p>Will be executed if an error occured doing the authentication process.</p>
     *
     * @param address    the address of the device
     * @param connection the connection to the device
     * @param t          the error that occurred
     */
    private void onAuthenticationError(String address, GattConnection connection, Throwable t) {
        Plop.e(t, "An unknown error occurred during Authentication process for device %s.", address);

        // Both states are set to ERROR_UNKNOWN. The connection counts as having an auth state but
        // not as authenticated, and it is removed right after.
        connection.setKeyInfo(DeviceFilter.FilterResult.ERROR_UNKNOWN);
        connection.setAuthState(AuthenticationController.AuthenticationState.ERROR_UNKNOWN);

        removeDevice(connection.getDevice());
    }

    /**
     * <p>Will be executed when subscribing for connection state changes fails.</p>
     *
     * @param error the error that will be logged
     */
    private static void logConnectionStateError(Throwable error) {
        Plop.e(error, "An unexpected error occurred while subscribing for connection state changes.");
    }

    /**
     * <p>Will be executed if the internal authentication has been finished</p>
     *
     * @param result    the result of the filter process
     * @param authState the result of the internal authentication process
     * @return a pair of the filter result and the authentication state
     */
    private static androidx.core.util.Pair<DeviceFilter.FilterResult, AuthenticationController.AuthenticationState> toAuthPair(final DeviceFilter.FilterResult result,
                                                                                                                             final AuthenticationController.AuthenticationState authState) {
        // The pair is read back in onAuthenticationResult as result.a (filter result) and result.b
        // (auth state).
        return new androidx.core.util.Pair<>(result, authState);
    }

    /**
     * <p>Will be executed after the filter process has been completed.</p>
     * <p>If result is successful, the authentication process for this device will be processed.
     * Otherwise an erroneous AuthState will be returned.</p>
     *
     * @param authenticator the authenticator used to authenticate the device
     * @param connection    the connection to the device
     * @param result        the result of the filter process
     * @return a Single emitting the result of the filter process and the authentication state
     */
    private static SingleSource authenticateDevice(PluginAuthenticationHandler authenticator,
                                         GattConnection connection,
                                         DeviceFilter.FilterResult result) {
        // Always TLS, as the note on onAuthenticationRequest states.
        AuthenticationController.AuthType type = AuthenticationController.AuthType.TLS;

        if (result.isSuccessful()) {
            return authenticator
                    .authenticate(type, new CommunicationChannel(connection, false))
                    .map(authState -> toAuthPair(result, authState));
        }

        // A failed filter result skips authentication entirely. The ERROR_UNKNOWN state makes
        // onAuthenticationResult remove the device.
        return Single.just(new androidx.core.util.Pair<>(result, AuthenticationController.AuthenticationState.ERROR_UNKNOWN));
    }

    /**
     * <p>Removes a device from the currently connected device.</p>
     * <p>Also does the disconnecting and cleanup of the BluetoothDevice and the Connection</p>
     *
     * @param device the device to remove
     */
    private void removeDevice(final BluetoothDevice device) {
        GattConnection connection;

        {
            String address = device.getAddress().toLowerCase(Locale.US);

            try {
                lock.lock();
                // Lookup and removal happen under one lock hold. A second call for the same device
                // therefore finds nothing.
                connection = connectedDevices.remove(address);
            } finally {
                lock.unlock();
            }
        }

        // Disconnect and event only happen for an entry that was actually removed, and they run
        // outside the lock.
        if (connection != null) {
            connection.disconnect();
            notifyConnectionEvent(PluginConnectionEvent.ConnectEvent.DEVICE_DISCONNECTED);
        }

    }

    /**
     * <p>Will be executed when registering for MTU changed events fails.</p>
     *
     * @param error the errot to log
     */
    private static void logMtuError(Throwable error) {
        Plop.e(error, "An unexpected error occurred while subscribing for MTU changed events.");
    }

    /**
     * <p>Will create a new connection object for every new BluetoothDevice or return the existing
     * object if the connection to this device is already known.</p>
     *
     * @param device the device
     * @return the connection for the device
     */
    private GattConnection getOrCreateDevice(final BluetoothDevice device) {
        GattConnection connection;

        {
            String address = device.getAddress().toLowerCase(Locale.US);

            // Lookup and insert are done under one lock hold, so two events for the same address
            // cannot create two connections.
            try {
                lock.lock();
                connection = connectedDevices.get(address);
                if (connection != null) {
                    return connection;
                } else {

                    connection = new GattConnection(gattServer, device, deviceStore);
                    connectedDevices.put(address, connection);

                    // forward the responses of the new connection
                    GattConnection debugConnection = connection;
                    // debugConnection exists because connection is assigned more than once and
                    // cannot be captured by the lambda directly. The responses subscription is
                    // attached to the connection itself.
                    connection.addSubscription(
                            connection.getRouter().getResponses()
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe(dataReceived -> onDataReceived(debugConnection, dataReceived))
                    );
                }
            } finally {
                lock.unlock();
            }
        }

        return connection;
    }

    /**
     * <p>Will be executed when opening the gatt server failed</p>
     *
     * @param e the error to log
     */
    private static void logGattServerError(Throwable e) {
        Plop.e(e, "An unexpected error occured while opening the BLE gattserver.");
    }

    /**
     * <p>Will be executed after the GattServer call has been completed.</p>
     *
     * @param result the result of the GattServer call, that server actually was opened successfully
     */
    private static void onServerStatus(Boolean result) {
    }

    /**
     * <p>Will be executed when the subscription for characteristic write events failed.</p>
     *
     * @param error the error to log
     */
    private static void logWriteError(Throwable error) {
        Plop.e(error, "An unexpected error occurred while subscribing for write characteristic events.");
    }

    /**
     * <p>Will be executed if the plugin fails to start the BLE advertising.</p>
     *
     * @param e the error that occurred
     */
    private static void logAdvertisingError(Throwable e) {
        Plop.e(e, "An unexpected error occurred while starting BLE advertising.");
    }

    /**
     * <p>Will be executed when the plugin (app) should be shutdown.</p>
     */
    public final void stop() {
        // The plugin-wide subscriptions are disposed first so no new server events arrive while
        // devices are removed. config is then cleared, which makes startVehicleAuthentication
        // return early until start() runs again.
        subscriptions.clear();

        config = null;

        // Copy the entries, because removeDevice removes from the map during the loop. Iterating
        // the live values would throw ConcurrentModificationException.
        List<GattConnection> toRemove;
        try {
            lock.lock();
            toRemove = new ArrayList<>(connectedDevices.values());
        } finally {
            lock.unlock();
        }
        for (GattConnection connection : toRemove) {
            removeDevice(connection.getDevice());
        }

        stopVehicleAuthentication();
    }

    /**
     * <p>Will be executed if the app (plugin) should be started.</p>
     * <p>Also opens the GATT server of the phone.</p>
     */
    public final void start(final PluginConfig config) {
        // Must be set before startVehicleAuthentication, which returns without advertising when
        // config is null.
        this.config = config;
        startVehicleAuthentication();

        // Descriptor and handler are captured once here. The running connection-state subscription
        // keeps using them until the plugin is stopped and started again.
        final VehicleDescriptor descriptor = config.getVehicleDescriptor();
        final PluginAuthenticationHandler authenticator = config.getAuthenticationHandler();

        Disposable disposable;

        Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
        disposable = gattServer
                .connectionStateEvents()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe((Consumer<SupportedDevice>) supported -> onAuthenticationRequest(descriptor, authenticator, supported),
                        (Consumer<Throwable>) BleCommunicationPlugin::logConnectionStateError);

        subscriptions.add(disposable);

        scheduler = io.reactivex.schedulers.Schedulers.io();
        disposable = gattServer
                .mtuChangeEvents()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe((Consumer<DeviceValue>) this::onMtuChanged, (Consumer<Throwable>) BleCommunicationPlugin::logMtuError);

        subscriptions.add(disposable);

        scheduler = io.reactivex.schedulers.Schedulers.io();
        disposable = gattServer
                .writeRequestEvents()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe((Consumer<CharacteristicPayload>) this::onCharacteristicWrite, (Consumer<Throwable>) BleCommunicationPlugin::logWriteError);

        subscriptions.add(disposable);

        // Opening the server is subscribed last, so the event handlers above are already attached
        // when its callbacks start. Disposing subscriptions later closes the server through the
        // cancel action set in openGattServer.
        disposable = gattServer
                .observeServerOpen()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Boolean>) BleCommunicationPlugin::onServerStatus, (Consumer<Throwable>) BleCommunicationPlugin::logGattServerError);

        subscriptions.add(disposable);
    }

    /**
     * <p>Will be executed when the vehicle authentication should be stopped.</p>
     */
    public final void stopVehicleAuthentication() {
        com.solraria.cosma.ble.write.ResponseRouter.disposeAll(vehicleSubscription);
        // Reset so that a later startVehicleAuthentication starts advertising again.
        vehicleSubscription = null;
        authManager.setFilteringEnabled(false);
    }

    /**
     * <p>Will be executed automatically or if restarting the vehicle authentication.</p>
     */
    public final void startVehicleAuthentication() {
        // Filtering is enabled even when config is null and the method returns early.
        authManager.setFilteringEnabled(true);

        if (config == null) {
            return;
        }

        if (vehicleSubscription == null) {
            Scheduler scheduler = io.reactivex.schedulers.Schedulers.newThread();
            vehicleSubscription = authenticator
                    .advertise(config.getVehicleDescriptor())
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe((Consumer<Boolean>) BleCommunicationPlugin::logVehicleAuth, (Consumer<Throwable>) BleCommunicationPlugin::logAdvertisingError);
        }
    }

    /**
     * <p>Checks if at least one connected device is authenticated, so data can be written.</p>
     *
     * @return true if data can be written, else false
     */
    @Override
    public boolean canWriteData() {
        // True only if at least one connection is authenticated. An empty map returns false.
        boolean hasKeyForConnectedDevice = false;

        try {
            lock.lock();
            if (!connectedDevices.isEmpty() && gattServer != null) {
                for (GattConnection device : connectedDevices.values()) {
                    if (device.isAuthenticated()) {
                        hasKeyForConnectedDevice = true;
                        break;
                    }
                }
            }
        } finally {
            lock.unlock();
        }

        return hasKeyForConnectedDevice;
    }

    /**
     * <p>Will be executed when external classes want to register for Connection events.</p>
     *
     * @return the Subject holding the subscribers for connection events
     */
    @Override
    public Flowable<PluginConnectionEvent> connectionStateChanged() {
        return connectionStateSubject;
    }

    /**
     * <p>Will be executed when external classes want to register for data received events.</p>
     *
     * @return the Subject holding the subscribers for data received events
     */
    @Override
    public Flowable<DataContainer> dataReceived() {
        return dataReceivedSubject;
    }

    /**
     * <p>Will be executed when external classes want write some data (Octet array) into the
     * buffers</p>
     *
     * @param request the data to write with appropriate requestId
     * @return a single emitting the result of the write attempt
     */
    @Override
    public Single<WriteDataResponse> writeData(WriteDataRequest request) {
        // Only checks that some connection exists, not that it is authenticated. Choosing a
        // connection is left to writeToAny.
        Collection<GattConnection> connections;
        try {
            lock.lock();
            if (connectedDevices.isEmpty() || gattServer == null) {
                return Single.just(WriteDataResponse.build(request.getRequestId(), WriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED));
            }
            connections = new ArrayList<>(connectedDevices.values());
        } finally {
            lock.unlock();
        }

        return dataWriter.writeToAny(connections, request);
    }

    // The advertising result is not used.
    private static void logVehicleAuth(Boolean authCompleted) {
    }
}
