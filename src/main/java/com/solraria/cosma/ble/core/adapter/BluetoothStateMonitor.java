/*
 * Turns Bluetooth adapter state-change broadcasts into a reactive stream of AdapterState values.
 * Each subscription to observeState runs subscribe, which reads the adapter's current state,
 * registers a StateReceiver for ACTION_STATE_CHANGED and unregisters it when the subscription is
 * cancelled. Every receiver writes into the monitor's single enabled field, so all active
 * subscriptions of one monitor share that flag.
 */
package com.solraria.cosma.ble.core.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

public class BluetoothStateMonitor {

    /**
     * Last known enabled flag, written by subscribe and by every StateReceiver created by this
     * monitor.
     */
    private boolean enabled;
    private final Context context;
    private final BluetoothAdapter adapter;

    public BluetoothStateMonitor(final Context context, final BluetoothAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public static class AdapterState {
        private final boolean enabled;
        public AdapterState(final boolean enabled) {
            this.enabled = enabled;
        }

        public final boolean isEnabled() {
            return enabled;
        }
    }

    public final Flowable<AdapterState> observeState() {
        // LATEST keeps only the newest state when the subscriber falls behind, so a slow consumer
        // sees the current state rather than a backlog.
        return Flowable.create(this::subscribe, BackpressureStrategy.LATEST);
    }

    private void unregister(final StateReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
    private void subscribe(final FlowableEmitter<AdapterState> o) {
        // An initial value is emitted only when the adapter is off; if it is already on, the
        // stream stays silent until the next broadcast arrives.
        enabled = adapter.isEnabled();
        if (! enabled) {
            o.onNext(new AdapterState(enabled));
        }

        final StateReceiver stateReceiver = new StateReceiver(o);
        final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, intentFilter);
        // Ties the receiver registration to the subscription's lifetime: cancelling or disposing
        // unregisters it.
        o.setCancellable(() -> unregister(stateReceiver));
    }

    final class StateReceiver extends BroadcastReceiver {
        private final FlowableEmitter<AdapterState> emitter;
        private BluetoothStateMonitor owner;

        private StateReceiver(FlowableEmitter<AdapterState> e) {
            super();
            owner = BluetoothStateMonitor.this;
            emitter = e;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A broadcast without the extra is treated as STATE_OFF and therefore reported as
                // disabled.
                final int mode = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF
                );

                final BluetoothStateMonitor theMonitor;
                switch (mode) {
                    // The transitional turning-on state is not reported
                    case BluetoothAdapter.STATE_TURNING_ON:
                        return;
                    case BluetoothAdapter.STATE_ON:
                        theMonitor = owner;
                        theMonitor.enabled = true;
                        break;
                    // Every state other than STATE_ON and STATE_TURNING_ON, such as
                    // STATE_TURNING_OFF, counts as disabled, so turning off is reported before the
                    // adapter is fully off.
                    default:
                        theMonitor = owner;
                        theMonitor.enabled = false;
                        break;
                }

                emitter.onNext(new AdapterState(owner.enabled));
            }
        }
    }
}
