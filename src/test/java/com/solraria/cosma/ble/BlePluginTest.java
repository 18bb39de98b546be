/*
 * Drives the BLE plugin end to end against a simulated car under Robolectric. The plugin is
 * registered with a connection manager and started with a config whose vehicle UUID and filter key
 * match the car; the car then connects, exchanges a filter answer and answers commands. Tests
 * check the advertised service UUID, the connection events, the order and framing of queued writes
 * with the car's counter, the answers delivered as received data, and the state after the car
 * disconnects. Rx I/O and new-thread schedulers are replaced with a trampoline so all of this runs
 * on the test thread.
 */
package com.solraria.cosma.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.solraria.cosma.communication.authentication.AuthenticationController.AuthenticationState;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.internal.connection.ConnectionManager;
import com.solraria.cosma.communication.internal.event.EventDispatcher;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.plugin.PluginStartResult;
import com.solraria.cosma.communication.system.HardwareStateEvent;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;

import car.Car;
import car.CarRadio;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarRadio.class)
public class BlePluginTest {

    /**
     * Sixteen bytes, the length VehicleDescriptor requires of a non-null filter key; the car and
     * the descriptor share it.
     */
    private static final byte[] FILTER_KEY = "0123456789abcdef".getBytes();
    /**
     * A fresh UUID per test, which the plugin advertises as its service UUID.
     */
    private final UUID vehicle = UUID.randomUUID();
    private Application app;
    private BlePlugin plugin;
    private Car car;
    private TestSubscriber<ConnectionEvent> events;

    @Before
    public void setUp() {
        // Trampolines run scheduled work on the calling thread, so events and writes have happened
        // by the time the next line runs; tearDown resets these hooks.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // With Bluetooth enabled and advertising supported, startAndConnect expects the startup
        // checks to come back at INFO.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);

        plugin = new BlePlugin(app);
        ConnectionManager connectionManager = new ConnectionManager(new EventDispatcher());
        connectionManager.addPlugin(plugin);
        // Subscribed before the plugin starts so every connection event is recorded from the
        // first.
        events = connectionManager.connectionEvents().test();
        // The car's ECU answers a command with the command reversed.
        car = new Car("AA:BB:CC:DD:EE:01", FILTER_KEY, command -> {
            byte[] answer = new byte[command.length];
            for (int i = 0; i < command.length; i++) answer[i] = command[command.length - 1 - i];
            return answer;
        });
    }

    @After
    public void tearDown() {
        // Stops the plugin each test started and restores the default Rx schedulers.
        plugin.stop(app);
        RxJavaPlugins.reset();
    }

    private void startAndConnect() {
        // Startup checks must pass at INFO before start is called.
        assertEquals(PluginStartResult.Level.INFO, plugin.performStartupChecks(app).getResultLevel());
        plugin.start(app, new PluginConfig.Builder()
                .setNotificationController(new NoNotifications())
                .setAuthenticationController((type, channel) -> Single.just(AuthenticationState.SUCCESSFUL))
                .setVehicleDescriptor(new VehicleDescriptor(vehicle, FILTER_KEY))
                .setErrorHandler(e -> { })
                .build());
        car.connect();
        // Two events arrive before the test goes on; the second is the connection to this car.
        events.awaitCount(2);
    }

    @Test
    public void startsAdvertisesAndReportsTheFilteredCarAsConnected() {
        startAndConnect();

        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        // The advertisement carries only the vehicle UUID.
        assertEquals(Collections.singletonList(new ParcelUuid(vehicle)), advertiser.getLastAdvertisingData().getServiceUuids());
        ConnectionEvent connected = events.values().get(1);
        assertEquals(ConnectionEvent.DeviceConnectionEvent.DEVICE_CONNECTED, connected.getEvent());
        // The car's address comes back in lower case.
        assertEquals(Collections.singletonList("aa:bb:cc:dd:ee:01"), connected.getConnectedDeviceAddresses());
        assertTrue(plugin.getCommunicationInterface().canWriteData());
    }

    @Test
    public void writesAreQueuedWithTheCounterAndTheCarsAnswerComesBack() {
        startAndConnect();
        // Subscribed before writing so both answers are caught.
        TestSubscriber<DataContainer> data = plugin.getCommunicationInterface().dataReceived().test();

        WriteDataRequest first = WriteDataRequest.build((byte) 1, (byte) 2, (byte) 3);
        WriteDataRequest second = WriteDataRequest.build((byte) 9);
        // Nothing is sent here: the car's receive order below shows a write goes out only when its
        // Single is subscribed.
        Single<WriteDataResponse> firstWrite = plugin.getCommunicationInterface().writeData(first);
        Single<WriteDataResponse> secondWrite = plugin.getCommunicationInterface().writeData(second);
        // mergeWith subscribes secondWrite first, so the car gets 9 before 1, 2, 3; blockingLast
        // waits for both and checks the response that ends last.
        assertEquals(WriteDataResponse.State.SUCCESSFUL, secondWrite.mergeWith(firstWrite).blockingLast().getState());

        // The filter answer went on the security characteristic, then both commands in order, each
        // behind the counter (-1 before the car sent any).
        assertEquals(3, car.getReceived().size());
        assertArrayEquals(new byte[]{-1, 9}, car.getReceived().get(1));
        assertArrayEquals(new byte[]{-1, 1, 2, 3}, car.getReceived().get(2));
        // The answers come back as received data in the same order, each the command reversed and
        // without the counter byte.
        data.awaitCount(2);
        assertArrayEquals(new byte[]{9}, data.values().get(0).getData());
        assertArrayEquals(new byte[]{3, 2, 1}, data.values().get(1).getData());
    }

    @Test
    public void disconnectDropsTheCarAndLaterWritesFindNoDevice() {
        startAndConnect();
        // With the trampoline schedulers the disconnect event is out before the next line.
        car.disconnect();

        assertEquals(ConnectionEvent.DeviceConnectionEvent.ALL_DEVICES_DISCONNECTED, events.values().get(2).getEvent());
        // After the disconnect a write yields an ERROR_NO_DEVICE_CONNECTED response rather than an
        // error signal.
        assertFalse(plugin.getCommunicationInterface().canWriteData());
        WriteDataRequest request = WriteDataRequest.build((byte) 1);
        assertEquals(WriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED,
                plugin.getCommunicationInterface().writeData(request).blockingGet().getState());
    }

    /**
     * Notification controller whose methods do nothing or return fixed values, with empty parcel
     * stubs.
     */
    private static final class NoNotifications implements NotificationController {
        @Override public Notification buildServiceRunningNotification(Context context) { return new Notification(); }
        @Override public int getServiceRunningNotificationId() { return 1; }
        @Override public void showHardwareProblemNotification(Context context, HardwareStateEvent event) { }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }
}
