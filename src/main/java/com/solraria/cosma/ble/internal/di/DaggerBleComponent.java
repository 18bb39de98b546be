/*
 * Wires the BLE plugin's objects from one ContextModule: the constructor builds the providers
 * once, and register and registerListener draw from them to fill a BlePlugin and a
 * CommunicationChannel. Context, the operation queue, the Sequencer and the state monitor are
 * wrapped with DoubleCheck.provider, so each injection shares one instance per component. Manager
 * and adapter are looked up anew each time, and register calls their static proxies directly
 * instead of using the providers. Builder must receive a module before build.
 */
package com.solraria.cosma.ble.internal.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.solraria.cosma.ble.BlePlugin;
import com.solraria.cosma.ble.BlePluginMembersInjector;
import com.solraria.cosma.ble.core.adapter.BluetoothStateMonitor;
import com.solraria.cosma.ble.core.adapter.BluetoothStateMonitorFactory;
import com.solraria.cosma.ble.advertising.BleAdvertiser;
import com.solraria.cosma.ble.channel.CommunicationChannel;
import com.solraria.cosma.ble.channel.WriterInjector;
import com.solraria.cosma.ble.gatt.CryptoKeys;
import com.solraria.cosma.ble.gatt.GattServerFactory;
import com.solraria.cosma.ble.gatt.DoubleConnectionFilterFactory;
import com.solraria.cosma.ble.plugin.BleCommunicationPlugin;
import com.solraria.cosma.ble.write.GattOperationQueue;
import com.solraria.cosma.ble.write.QueueProvider;
import com.solraria.cosma.ble.write.WriteDataSender;
import com.solraria.cosma.ble.write.WriteTransport;
import com.solraria.cosma.ble.internal.filter.CipherFactory;
import com.solraria.cosma.ble.internal.filter.DeviceFilterFactory;
import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.ble.internal.sequence.SequencerFactory;

import javax.inject.Provider;

/**
 * Component used for DI registration of {@link BlePlugin} and {@link CommunicationChannel}.
 */
public final class DaggerBleComponent implements Component {
    private final ContextModule contextModule;
    private Provider<Context> contextProvider;
    private Provider<GattOperationQueue> messageBufferProvider;
    /**
     * One Sequencer per component goes to the writer pipeline, the BleCommunicationPlugin and the
     * phone id controller, so they all share the counter it keeps.
     */
    private Provider<Sequencer> sequencerProvider;
    private Provider<BluetoothManager> managerProvider;
    private Provider<BluetoothAdapter> adapterProvider;
    private Provider<BluetoothStateMonitor> controllerProvider;

    private DaggerBleComponent(ContextModule contextModule) {
        this.contextModule = contextModule;
        contextProvider = dagger.internal.DoubleCheck.provider(ContextProvider.create(contextModule));
        messageBufferProvider = dagger.internal.DoubleCheck.provider(QueueProvider.getInstance());
        sequencerProvider = dagger.internal.DoubleCheck.provider(SequencerFactory.instance());
        // The manager and adapter providers are not passed through dagger.internal.DoubleCheck.a, unlike context,
        // buffer, sequencer and controller.
        managerProvider = ManagerProvider.create(contextModule, contextProvider);
        adapterProvider = AdapterProvider.create(contextModule, managerProvider);
        // Comes last because the monitor factory needs both the cached context and the adapter
        // provider set above.
        controllerProvider = dagger.internal.DoubleCheck.provider(BluetoothStateMonitorFactory.create(contextProvider, adapterProvider));
    }

    DaggerBleComponent(ContextModule contextModule, byte unused) {
        this(contextModule);
    }

    /**
     * Each call creates a new WriteDataSender and WriteTransport, but every sender gets the same
     * cached queue and sequencer.
     */
    private WriteDataSender messagePipeline() {
        return new WriteDataSender(new WriteTransport(), messageBufferProvider.get(), sequencerProvider.get());
    }

    @Override
    public final void register(BlePlugin blePlugin) {
        // Used for the adapter injection; module1 below is reassigned from the same field, so both
        // refer to one module.
        ContextModule module = this.contextModule;
        BlePluginMembersInjector.injectBluetoothAdapter(blePlugin,
                AdapterProvider.provideAdapter(module, ManagerProvider.provideManager(module, contextProvider.get())));
        ContextModule module1;
        // A new BleCommunicationPlugin, GATT server, advertiser and DeviceFilter with its own
        // Cipher are built on every register call, and only the sequencer passed last is shared.
        BlePluginMembersInjector.injectConnectionManager(blePlugin,
                new BleCommunicationPlugin(GattServerFactory.create(new CryptoKeys(),
                        ManagerProvider.provideManager(this.contextModule, contextProvider.get()), contextProvider.get(),
                        DoubleConnectionFilterFactory.create()), messagePipeline(),
                        new BleAdvertiser(AdapterProvider.provideAdapter(module1 = this.contextModule,
                                ManagerProvider.provideManager(module1, contextProvider.get()))),
                        DeviceFilterFactory.create(CipherFactory.create()), sequencerProvider.get()));
        // Unlike the plugin above, the state monitor is cached, so repeated register calls inject
        // the same instance.
        BlePluginMembersInjector.injectHardwareStateObserver(blePlugin, controllerProvider.get());
        BlePluginMembersInjector.injectPhoneIdController(blePlugin, sequencerProvider.get());
    }

    @Override
    public final void registerListener(CommunicationChannel communicationChannel) {
        WriterInjector.injectWriter(communicationChannel, messagePipeline());
    }

    public static final class Builder {
        private ContextModule contextModule;

        private Builder() {
        }

        /**
         * The byte argument is ignored and only gives DefaultComponentFactory, in the same
         * package, a constructor it can reach.
         */
        Builder(byte unused) {
            this();
        }

        public final Builder module(ContextModule module) {
            dagger.internal.Preconditions.checkNotNull(module);
            contextModule = module;
            return this;
        }

        public final Component build() {
            // Throws IllegalStateException if module was never called, and module itself rejects
            // null, so contextModule is non-null past this check.
            dagger.internal.Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
            return new DaggerBleComponent(contextModule, (byte) 0);
        }
    }
}
