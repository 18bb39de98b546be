package com.solraria.cosma.ble.gatt2;

import android.bluetooth.BluetoothDevice;

import com.solraria.cosma.ble.gatt.GattServerManager;
import com.solraria.cosma.ble.write.ResponseRouter;
import com.solraria.cosma.ble.internal.filter.DeviceFilter;
import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.communication.authentication.AuthenticationController;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

/**
 * Container for GATT Connection objects.
 */
public final class GattConnection {
    /**
     * Response router.
     */
    private final ResponseRouter router;

    /**
     * The bluetooth device.
     */
    private final BluetoothDevice device;

    /**
     * The owner of the GATT Connection.
     */
    private final GattServerManager owner;

    /**
     * The current state of the authentication.
     */
    private AuthenticationController.AuthenticationState authState;

    /**
     * The Key information.
     */
    private DeviceFilter.FilterResult keyInfo;

    /**
     * Disposable storage for Observables.
     */
    private final CompositeDisposable subscription;

    /**
     * Constructor.
     *
     * @param owner     The GATT server manager.
     * @param device    Bluetooth device.
     * @param parser    Sequencer.
     */
    public GattConnection(final GattServerManager owner,
                          final BluetoothDevice device,
                          final Sequencer parser
    ) {
        this.device = device;
        this.owner = owner;
        // With no auth state, isAuthenticated starts out false, so writeToAny skips this
        // connection until setAuthState is called.
        this.authState = null;
        this.keyInfo = null;
        this.subscription = new CompositeDisposable();

        // Each connection gets its own router, so incoming streams are never shared between
        // devices.
        this.router = new ResponseRouter(parser);
    }

    /**
     * Gets/builds the device address.
     *
     * @return Device address.
     */
    public String getAddress() {
        // Lower-cased with Locale.US, so the result does not depend on the device locale or the
        // case the platform reports.
        return this.device.getAddress().toLowerCase(Locale.US);
    }

    /**
     * Disconnects from the device.
     */
    public void disconnect() {
        // The subscription container is handled first and the auth state is reset before the owner
        // drops the device. From here on, isAuthenticated reports false.
        subscription.clear();
        authState = null;
        owner.disconnectDevice(device);
    }

    /**
     * Gets the owner of this object.
     *
     * @return The manager.
     */
    public GattServerManager getOwner() {
        return owner;
    }

    /**
     * Gets the bluetooth device.
     *
     * @return Device.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Check to see if device is authenticated.
     *
     * @return Is device authenticated.
     */
    public boolean isAuthenticated() {
        // Null means setAuthState has not been called, or disconnect has reset it. Either case
        // counts as not authenticated.
        if (authState == null) {
            return false;
        }

        return authState.isSuccessful();
    }

    /**
     * Gets the response router.
     *
     * @return Response router.
     */
    public ResponseRouter getRouter() {
        return router;
    }

    /**
     * Checks if the device has authentication.
     *
     * @return Has authentication.
     */
    public boolean hasAuthState() {
        return authState != null;
    }

    /**
     * Gets the authentication state.
     *
     * @return Authentication state.
     */
    public AuthenticationController.AuthenticationState getAuthState() {
        return authState;
    }

    /**
     * Sets authentication state.
     *
     * @param state Authentication state.
     */
    public void setAuthState(final AuthenticationController.AuthenticationState state) {
        // Passing null puts the connection back into the unauthenticated state.
        this.authState = state;
    }

    /**
     * Gets the Key Information for this device.
     *
     * @return Key Information.
     */
    public DeviceFilter.FilterResult getKeyInfo() {
        return keyInfo;
    }

    /**
     * Sets the Key Information for the device.
     *
     * @param keyInfo Key information.
     */
    public void setKeyInfo(final DeviceFilter.FilterResult keyInfo) {
        this.keyInfo = keyInfo;
    }

    /**
     * Attaches a subscription to this device's observable lifecycle.
     *
     * @param subscription Subscription observable.
     */
    public void addSubscription(final Disposable subscription) {
        // Goes into the same container that disconnect handles first.
        this.subscription.add(subscription);
    }
}
