/*
 * Tests the communication service with fake plugins in the shared plugin registry. The service is
 * built and started through Robolectric from an intent carrying a config. A recording callback on
 * its dispatcher collects connection events and write responses into one list in arrival order.
 * The tests check that only plugins whose startup checks don't report ERROR are started, and that
 * plugin connection events come out as merged connection events. They also check that a write goes
 * to the writable plugin of highest priority or is answered with ERROR_NO_DEVICE_CONNECTED.
 */
package com.solraria.cosma.communication.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.solraria.cosma.communication.CommunicationController.DefaultStartResult;
import com.solraria.cosma.communication.authentication.AuthenticationController;
import com.solraria.cosma.communication.authentication.CommunicationChannel;
import com.solraria.cosma.communication.config.CommunicationConfig;
import com.solraria.cosma.communication.connection.ConnectionEvent;
import com.solraria.cosma.communication.io.DataContainer;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.plugin.PluginRegistry;
import com.solraria.cosma.communication.plugin.PluginStartResult;
import com.solraria.cosma.communication.plugin.connection.PluginConnectionEvent;
import com.solraria.cosma.communication.system.HardwareStateEvent;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CommunicationControllerTest {

    /**
     * Connection events and write responses in arrival order; tests cast each entry to the type
     * they expect at that index.
     */
    private final List<Object> received = new ArrayList<>();
    private FakePlugin writer;
    private FakePlugin highWriter;
    private FakePlugin failing;

    @Before
    public void setUp() {
        // Trampolines make subscribe and emit run on the test thread, so the callback has fired by
        // the time the assertions run.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        // Four plugins: priorities 3 and 8 can write, 2 can write but fails its startup checks,
        // and 9 has the highest priority but cannot write, so it must be passed over.
        writer = new FakePlugin(3, true);
        highWriter = new FakePlugin(8, true);
        failing = new FakePlugin(2, true);
        failing.startLevel = PluginStartResult.Level.ERROR;
        PluginRegistry.getInstance().addPlugin(writer);
        PluginRegistry.getInstance().addPlugin(highWriter);
        PluginRegistry.getInstance().addPlugin(failing);
        PluginRegistry.getInstance().addPlugin(new FakePlugin(9, false));
    }

    @After
    public void tearDown() {
        // The registry is a singleton, so it is cleared after each test to keep plugins from
        // leaking into other tests.
        PluginRegistry.getInstance().clearPlugins();
        RxJavaPlugins.reset();
    }

    private CommunicationController startService() {
        Context context = RuntimeEnvironment.getApplication();
        CommunicationConfig config = new CommunicationConfig.Builder()
                .setNotificationController(new FakeNotificationController())
                .setAuthenticationController(new FakeAuthenticationController())
                .setVehicleDescriptor(new VehicleDescriptor(UUID.randomUUID(), null))
                .build();
        // create and then startCommand run the service's lifecycle, with the config carried in the
        // intent from createIntent.
        CommunicationController service = Robolectric.buildService(CommunicationController.class,
                CommunicationController.createIntent(context, config)).create().startCommand(0, 1).get();
        // The callback is registered after start, so only events from this point on are recorded.
        service.dispatcher.registerCallback(new RecordingCallback());
        return service;
    }

    @Test
    public void startsPluginsWithoutErrorAndMergesTheirConnectionEvents() {
        startService();
        assertTrue(writer.started);
        // The plugin whose checks report ERROR is never started.
        assertFalse(failing.started);

        writer.connection.onNext(PluginConnectionEvent.build(PluginConnectionEvent.ConnectEvent.DEVICE_CONNECTED,
                Collections.singletonList("AA:BB")));
        // A null address list is allowed for a disconnect.
        writer.connection.onNext(PluginConnectionEvent.build(PluginConnectionEvent.ConnectEvent.DEVICE_DISCONNECTED, null));

        ConnectionEvent connected = (ConnectionEvent) received.get(0);
        assertEquals(ConnectionEvent.DeviceConnectionEvent.DEVICE_CONNECTED, connected.getEvent());
        assertEquals(Collections.singletonList("AA:BB"), connected.getConnectedDeviceAddresses());
        // With its one connected plugin gone, the disconnect is reported as all devices
        // disconnected.
        assertEquals(ConnectionEvent.DeviceConnectionEvent.ALL_DEVICES_DISCONNECTED,
                ((ConnectionEvent) received.get(1)).getEvent());
    }

    @Test
    public void writeGoesToTheHighestWritablePluginOrAnswersNoDeviceConnected() {
        CommunicationController service = startService();
        WriteDataRequest request = WriteDataRequest.build((byte) 1);

        CommunicationController.writeData(service, request);
        // Priority 8 wins because 9 cannot write and 3 is lower.
        assertEquals(Collections.singletonList(request), highWriter.written);
        assertTrue(writer.written.isEmpty());
        assertEquals(WriteDataResponse.State.SUCCESSFUL, ((WriteDataResponse) received.get(0)).getState());

        // Clearing the registry after start changes where the next write goes, which shows the
        // registry is read on each write.
        PluginRegistry.getInstance().clearPlugins();
        PluginRegistry.getInstance().addPlugin(new FakePlugin(9, false));
        CommunicationController.writeData(service, request);
        WriteDataResponse response = (WriteDataResponse) received.get(1);
        assertEquals(request.getRequestId(), response.getRequestId());
        // The error response keeps the request id so it can be matched to its request.
        assertEquals(WriteDataResponse.State.ERROR_NO_DEVICE_CONNECTED, response.getState());
    }

    /**
     * Records the two callback kinds the tests check and ignores the rest.
     */
    private final class RecordingCallback implements CommunicationController.ServiceCallback {
        @Override public void onConnectionEvent(ConnectionEvent event) { received.add(event); }
        @Override public void onDataReceived(DataContainer container) { }
        @Override public void onWriteResponse(WriteDataResponse response) { received.add(response); }
        @Override public void onLogMessage(String message) { }
        @Override public void onError(Throwable error) { }
    }

    /** A plugin whose connection events the test emits; it answers each write as successful. */
    public static final class FakePlugin implements Plugin, Plugin.Communication, Plugin.Connection {
        /**
         * PublishProcessor passes on only what is emitted after subscription, and tests emit only
         * once the service has started.
         */
        public final PublishProcessor<PluginConnectionEvent> connection = PublishProcessor.create();
        public final List<WriteDataRequest> written = new ArrayList<>();
        /**
         * Tests set this to ERROR to make the startup checks fail.
         */
        public PluginStartResult.Level startLevel = PluginStartResult.Level.INFO;
        public boolean started;
        private final int priority;
        private final boolean canWrite;

        public FakePlugin(int priority, boolean canWrite) {
            this.priority = priority;
            this.canWrite = canWrite;
        }

        @Override public Communication getCommunicationInterface() { return this; }
        @Override public int getCommunicationPriority() { return priority; }
        @Override public Connection getConnectionInterface() { return this; }
        /**
         * Names differ by priority, e.g. fake8 for the high writer.
         */
        @Override public String getName() { return "fake" + priority; }
        @Override public PluginStartResult performStartupChecks(Context context) {
            return new PluginStartResult(startLevel, DefaultStartResult.SUCCESSFUL);
        }
        @Override public void setConnectable(Context context) { }
        @Override public void setNotConnectable(Context context) { }
        @Override public void start(Context context, PluginConfig config) { started = true; }
        @Override public void stop(Context context) { started = false; }
        @Override public boolean canWriteData() { return canWrite; }
        @Override public Flowable<DataContainer> dataReceived() { return Flowable.never(); }
        /**
         * Records each request and answers success under the request's id.
         */
        @Override public Single<WriteDataResponse> writeData(WriteDataRequest request) {
            written.add(request);
            return Single.just(WriteDataResponse.build(request.getRequestId(), WriteDataResponse.State.SUCCESSFUL));
        }
        @Override public Flowable<PluginConnectionEvent> connectionStateChanged() { return connection; }
    }

    /**
     * Stub handed to the config builder: it builds an empty notification, uses id 1 and ignores
     * hardware problems.
     */
    private static final class FakeNotificationController implements NotificationController {
        @Override public Notification buildServiceRunningNotification(Context context) {
            return new Notification();
        }
        @Override public int getServiceRunningNotificationId() { return 1; }
        @Override public void showHardwareProblemNotification(Context context, HardwareStateEvent event) { }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    private static final class FakeAuthenticationController implements AuthenticationController {
        @Override public void closeSession() { }
        /**
         * Every authentication succeeds at once.
         */
        @Override public Single<AuthenticationState> authenticate(Context context, AuthType authType,
                                                                  CommunicationChannel channel) {
            return Single.just(AuthenticationState.SUCCESSFUL);
        }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }
}
