/*
 * Turns BLE advertising of a vehicle's identifier into a Flowable<Boolean>. Subscribing builds
 * connectable, low-latency, high-power settings, starts the platform advertiser and emits true
 * once the start succeeds. If the adapter has no LE advertiser, the stream emits false and
 * completes. A start failure becomes an AdvertisingException error, and retryWhen with
 * RetryAfterDelay handles it by subscribing again. Cancelling stops advertising through the same
 * callback instance that started it.
 */
package com.solraria.cosma.ble.advertising;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import com.solraria.cosma.ble.internal.retry.RetryAfterDelay;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;
import com.solraria.kaas.logging.Plop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.util.concurrent.TimeUnit;

public final class BleAdvertiser {
    private final BluetoothAdapter adapter;

    public BleAdvertiser(final BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The platform matches the advertising to stop by its callback, so this must receive the exact
     * instance that was passed to startAdvertising.
     */
    private static void stopAdvertising(final BluetoothLeAdvertiser bluetoothLeAdvertiser,
                                        final AdvertiseCallback advertiseCallback) {
        bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
    }

    private void advertiseWithCallback(final VehicleDescriptor vehicleDescriptor,
                                       final FlowableEmitter<Boolean> observableEmitter) {

        AdvertiseSettings advertiseSettings;
        {
            final AdvertiseSettings.Builder advertiseSettingsBuilder = new AdvertiseSettings.Builder();
            advertiseSettingsBuilder.setConnectable(true);
            advertiseSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
            advertiseSettingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);

            advertiseSettings = advertiseSettingsBuilder.build();
        }

        AdvertiseData advertiseData;
        {
            final AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();

            // The vehicle identifier is the only content of the advertisement, carried as a
            // service UUID.
            advertiseDataBuilder.addServiceUuid(vehicleDescriptor.getVehicleIdentifier());

            advertiseData = advertiseDataBuilder.build();
        }

        final AdvertiseCallback advertiseCallback = new BleAdvertiser.AdvertiseCallbackListener(observableEmitter);

        final BluetoothLeAdvertiser bluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
        // The adapter returns no advertiser when Bluetooth is off or LE advertising is
        // unavailable. Emitting false and completing, rather than an error, means retryWhen does
        // not loop on this case.
        if (bluetoothLeAdvertiser == null) {
            observableEmitter.onNext(false);
            observableEmitter.onComplete();
            return;
        }

        bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);

        // Registered only after a start was attempted. It runs when the subscriber cancels and
        // also when the emitter terminates, so a start failure's onError stops advertising before
        // the retry subscribes again.
        observableEmitter.setCancellable(() -> stopAdvertising(bluetoothLeAdvertiser, advertiseCallback));
    }

    public Flowable<Boolean> advertise(final VehicleDescriptor vehicleDescriptor) {
        // LATEST keeps only the newest boolean for a slow consumer. Each retry calls
        // advertiseWithCallback again with a new emitter and callback.
        return Flowable.<Boolean>create(observableEmitter -> advertiseWithCallback(vehicleDescriptor, observableEmitter),
                BackpressureStrategy.LATEST)
                .retryWhen(new RetryAfterDelay(TimeUnit.MILLISECONDS, AdvertisingException.class));
    }

    /**
     * Bridges the platform callback into one emitter; a new listener is made per subscription, so
     * stale callbacks cannot reach a newer emitter.
     */
    static final class AdvertiseCallbackListener extends AdvertiseCallback {
        private final FlowableEmitter<Boolean> observableEmitter;

        private AdvertiseCallbackListener(final FlowableEmitter<Boolean> observableEmitter) {
            this.observableEmitter = observableEmitter;
        }

        @Override
        public void onStartFailure(final int errorCode) {
            Plop.e("Start BLE advertising failed with errorCode %d", errorCode);

            // Callbacks can arrive after cancellation; an onError on a cancelled emitter would be
            // reported as undeliverable rather than ignored.
            if (observableEmitter.isCancelled()) {
                return;
            }
            observableEmitter.onError(new AdvertisingException(errorCode));
        }

        @Override
        public void onStartSuccess(final AdvertiseSettings settingsInEffect) {
            if (observableEmitter.isCancelled()) {
                return;
            }

            // Success emits true without completing, so the stream stays open for as long as
            // advertising should continue.
            observableEmitter.onNext(true);
        }
    }
}
