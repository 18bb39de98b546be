/*
 * Bluetooth LE plugin for the communication layer. Its four package-private fields are set by
 * BlePluginMembersInjector, and the connection manager serves as both the communication interface
 * and the connection interface. start() starts the manager, resets the sequencer and subscribes to
 * adapter state; it restarts the manager when the adapter turns on and stops it with a
 * hardware-problem notification when it turns off. stop() ends the manager and hands the state
 * subscription to ResponseRouter.
 */
package com.solraria.cosma.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.annotation.Keep;

import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.ble.internal.di.BleComponents;
import com.solraria.cosma.ble.core.adapter.BluetoothStateMonitor;
import com.solraria.cosma.ble.plugin.BleCommunicationPlugin;
import com.solraria.cosma.ble.write.ResponseRouter;
import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.plugin.PluginStartResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@Keep
public class BlePlugin implements Plugin {

    /**
     * Returned unchanged by getCommunicationPriority(); how it ranks against other plugins is up
     * to the caller.
     */
    private static final int COMMUNICATION_PRIORITY = 5;

    private final CompositeDisposable disposables;

    BluetoothAdapter bluetoothAdapter;

    Sequencer phoneIdController;

    BleCommunicationPlugin connectionManager;

    BluetoothStateMonitor hardwareStateObserver;

    private Disposable hardwareStateDisposable;

    public BlePlugin(Context context) {
        BleComponents.init(context);
        BleComponents.get().register(this);
        disposables = new CompositeDisposable();
    }

    /**
     * Shared by stop() and the adapter-off branch of the state subscriber. It leaves the
     * adapter-state subscription running, so the plugin can start again when the adapter comes
     * back on.
     */
    private void cleanUp() {
        connectionManager.stop();
        disposables.clear();
    }

    @Override
    public Communication getCommunicationInterface() {
        return connectionManager;
    }

    @Override
    public int getCommunicationPriority() {
        return COMMUNICATION_PRIORITY;
    }

    @Override
    public Connection getConnectionInterface() {
        return connectionManager;
    }

    @Override
    public String getName() {
        return BlePlugin.class.getName();
    }

    @Override
    public PluginStartResult performStartupChecks(Context context) {
        // Copies the injected field into a local, so the null check and the later calls use the
        // same reference.
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        // The checks stop at the first failure. A missing or disabled adapter is only a warning, a
        // missing LE advertiser is an error, and a lack of multiple-advertisement support is again
        // a warning.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return new PluginStartResult(PluginStartResult.Level.WARNING, BleStartResult.ERROR_BLUETOOTH_DISABLED);
        }
        if (bluetoothAdapter.getBluetoothLeAdvertiser() == null) {
            return new PluginStartResult(PluginStartResult.Level.ERROR, BleStartResult.ERROR_ADVERTISING_NOT_SUPPORTED);
        }
        if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
            return new PluginStartResult(PluginStartResult.Level.WARNING,
                                         BleStartResult.ERROR_MULTIPLE_ADVERTISEMENTS_NOT_SUPPORTED);
        }
        return new PluginStartResult(PluginStartResult.Level.INFO, CommunicationController.DefaultStartResult.SUCCESSFUL);
    }

    @Override
    public void setConnectable(Context context) {
        connectionManager.startVehicleAuthentication();
    }

    @Override
    public void setNotConnectable(Context context) {
        connectionManager.stopVehicleAuthentication();
    }

    @Override
    public void start(Context context, PluginConfig config) {
        connectionManager.start(config);
        phoneIdController.reset();
        // Stores the new subscription in hardwareStateDisposable, which stop() later passes to
        // ResponseRouter.disposeAll.
        startHardwareStateObservation(context, config);
    }

    @Override
    public void stop(Context context) {
        cleanUp();
        // The adapter-state subscription is handled here on its own because cleanUp() does not
        // touch it.
        ResponseRouter.disposeAll(hardwareStateDisposable);
    }

    private void startHardwareStateObservation(final Context context, final PluginConfig config) {
        // Both subscribing and delivery use threads created by this scheduler, so state callbacks
        // do not run on the caller's thread.
        Scheduler scheduler = Schedulers.newThread();
        // An error from the monitor is only logged, and under RxJava rules it ends the stream, so
        // adapter changes are not followed until the next start().
        hardwareStateDisposable = hardwareStateObserver.observeState()
                                                       .subscribeOn(scheduler)
                                                       .observeOn(scheduler)
                                                       .subscribe(adapterState ->
                                                          {
                                                              if (adapterState.isEnabled()) {
                                                                  // Reuses the config captured at start(), so turning
                                                                  // the adapter back on restarts the manager with the
                                                                  // same settings.
                                                                  connectionManager.start(config);

                                                              } else {
                                                                  // Stops the manager and clears disposables before
                                                                  // notifying, but keeps this subscription alive so it
                                                                  // can see the adapter return.
                                                                  cleanUp();
                                                                  config.getNotificationController()
                                                                        .showHardwareProblemNotification(context,
                                                                                                         BleHardwareStateEvent.BLUETOOTH_DISABLED);
                                                              }
                                                          },
                                                          throwable -> Plop.e(throwable,
                                                                           "An error occurred while observing the " +
                                                                           "Bluetooth adapter state."));
    }
}
