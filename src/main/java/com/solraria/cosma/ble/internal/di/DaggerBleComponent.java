package com.solraria.cosma.ble.internal.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.solraria.cosma.ble.BlePlugin;
import com.solraria.cosma.ble.BlePluginMembersInjector;
import com.solraria.cosma.ble.internal.bluetooth.BluetoothController;
import com.solraria.cosma.ble.internal.bluetooth.BluetoothControllerFactory;
import com.solraria.cosma.ble.internal.connection.adapter.BluetoothAdapterWrapper;
import com.solraria.cosma.ble.channel.CommunicationChannel2;
import com.solraria.cosma.ble.internal.connection.channel.CommunicationChannel2MembersInjector;
import com.solraria.cosma.ble.internal.connection.gatt.GattCallback;
import com.solraria.cosma.ble.internal.connection.gatt.GattClientFactory;
import com.solraria.cosma.ble.internal.connection.gatt.GattOptionsFactory;
import com.solraria.cosma.ble.internal.connection.manager.ConnectionManager;
import com.solraria.cosma.ble.internal.connection.pipeline.MessageBuffer;
import com.solraria.cosma.ble.internal.connection.pipeline.MessageBufferFactory;
import com.solraria.cosma.ble.internal.connection.pipeline.MessagePipeline;
import com.solraria.cosma.ble.internal.connection.pipeline.MessageSplitter;
import com.solraria.cosma.ble.internal.filter.CipherFactory;
import com.solraria.cosma.ble.internal.filter.DeviceFilterFactory;
import com.solraria.cosma.ble.internal.sequence.Sequencer;
import com.solraria.cosma.ble.internal.sequence.SequencerFactory;

import javax.inject.Provider;

/**
 * Component used for DI registration of {@link BlePlugin} and {@link CommunicationChannel2}.
 */
public final class DaggerBleComponent implements Component {
    private final ContextModule contextModule;
    private Provider<Context> contextProvider;
    private Provider<MessageBuffer> messageBufferProvider;
    private Provider<Sequencer> sequencerProvider;
    private Provider<BluetoothManager> managerProvider;
    private Provider<BluetoothAdapter> adapterProvider;
    private Provider<BluetoothController> controllerProvider;

    /**
     * The order matters. Each provider reads fields set above it: manager needs context, adapter
     * needs manager, and controller needs context and adapter.
     */
    private DaggerBleComponent(ContextModule contextModule) {
        this.contextModule = contextModule;
        contextProvider = f.c.a_2.a(ContextProvider.create(contextModule));
        messageBufferProvider = f.c.a_2.a(MessageBufferFactory.create());
        sequencerProvider = f.c.a_2.a(SequencerFactory.instance());
        // The manager and adapter providers are not passed through f.c.a_2.a, unlike context,
        // buffer, sequencer and controller.
        managerProvider = ManagerProvider.create(contextModule, contextProvider);
        adapterProvider = AdapterProvider.create(contextModule, managerProvider);
        controllerProvider = f.c.a_2.a(BluetoothControllerFactory.create(contextProvider, adapterProvider));
    }

    /**
     * The byte parameter is unused. It only separates this constructor from the private one.
     */
    DaggerBleComponent(ContextModule contextModule, byte unused) {
        this(contextModule);
    }

    /**
     * Each call builds a new MessagePipeline and MessageSplitter. The buffer and sequencer come
     * from the shared providers.
     */
    private MessagePipeline messagePipeline() {
        return new MessagePipeline(new MessageSplitter(), messageBufferProvider.get(), sequencerProvider.get());
    }

    @Override
    public final void register(BlePlugin blePlugin) {
        // The BluetoothManager and BluetoothAdapter are looked up anew for each use here, not
        // taken from managerProvider or adapterProvider.
        ContextModule module = this.contextModule;
        BlePluginMembersInjector.injectBluetoothAdapter(blePlugin,
                AdapterProvider.provideAdapter(module, ManagerProvider.provideManager(module, contextProvider.get())));
        ContextModule module1;
        BlePluginMembersInjector.injectConnectionManager(blePlugin,
                new ConnectionManager(GattClientFactory.create(new GattCallback(),
                        ManagerProvider.provideManager(this.contextModule, contextProvider.get()), contextProvider.get(),
                        GattOptionsFactory.create()), messagePipeline(),
                        new BluetoothAdapterWrapper(AdapterProvider.provideAdapter(module1 = this.contextModule,
                                ManagerProvider.provideManager(module1, contextProvider.get()))),
                        DeviceFilterFactory.create(CipherFactory.create()), sequencerProvider.get()));
        BlePluginMembersInjector.injectBluetoothController(blePlugin, controllerProvider.get());
        // The plugin and its ConnectionManager both take their Sequencer from sequencerProvider.
        BlePluginMembersInjector.injectSequencer(blePlugin, sequencerProvider.get());
    }

    @Override
    public final void registerListener(CommunicationChannel2 communicationChannel) {
        // Each channel gets its own MessagePipeline. The MessageBuffer and Sequencer inside it
        // come from the same providers the plugin uses.
        CommunicationChannel2MembersInjector.injectMessagePipeline(communicationChannel, messagePipeline());
    }

    public static final class Builder {
        private ContextModule contextModule;

        private Builder() {
        }

        Builder(byte unused) {
            this();
        }

        /**
         * Must be called before build, because the module is the only required input.
         */
        public final Builder module(ContextModule module) {
            f.c.c_2.a(module);
            contextModule = module;
            return this;
        }

        public final Component build() {
            f.c.c_2.a(contextModule, ContextModule.class);
            return new DaggerBleComponent(contextModule, (byte) 0);
        }
    }
}
