/*
 * Exercises NfcService command APDU handling end to end, with an NfcPlugin started on a
 * Robolectric test application. A subscriber on the plugin's received data answers the first
 * payload after a short delay by writing 0x42. processCommandApdu is expected to return that
 * written payload followed by the status bytes. Once the plugin is stopped, the same select
 * command gets a different status word.
 */
package com.solraria.cosma.nfc.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Parcel;

import com.solraria.cosma.communication.authentication.AuthenticationController.AuthenticationState;
import com.solraria.cosma.communication.io.WriteDataRequest;
import com.solraria.cosma.communication.io.WriteDataResponse;
import com.solraria.cosma.communication.notification.NotificationController;
import com.solraria.cosma.communication.plugin.PluginConfig;
import com.solraria.cosma.communication.system.HardwareStateEvent;
import com.solraria.cosma.communication.vehicle.VehicleDescriptor;
import com.solraria.cosma.nfc.NfcApplication;
import com.solraria.cosma.nfc.NfcPlugin;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = NfcServiceTest.App.class)
public class NfcServiceTest {

    /**
     * SELECT by name in ISO 7816-4 form: CLA 00, INS A4, P1 04, P2 00, then Lc 0x0B for the 11
     * data bytes that follow, then a zero Le byte.
     */
    private static final byte[] SELECT_APP = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0B,
            0x48, 0x6F, 0x6E, 0x64, 0x61, 0x4E, 0x46, 0x43, 0x41, 0x70, 0x70, 0x00};

    @Test
    public void selectAppAndDataApdusGetTheirHandlersResponses() {
        Application app = RuntimeEnvironment.getApplication();
        NfcPlugin plugin = new NfcPlugin(app);
        // Minimal collaborators: authentication always reports success, and errors passed to the
        // error handler are dropped.
        plugin.start(app, new PluginConfig.Builder()
                .setNotificationController(new NoNotifications())
                .setAuthenticationController((type, channel) -> Single.just(AuthenticationState.SUCCESSFUL))
                .setVehicleDescriptor(new VehicleDescriptor(UUID.randomUUID(), null))
                .setErrorHandler(e -> { })
                .build());
        // The layer above answers each received payload, a little later, with payload 0x42.
        AtomicReference<TestObserver<WriteDataResponse>> write = new AtomicReference<>();
        // compareAndSet keeps only the first write started. Later received payloads still arrive
        // but start no second write, so write.get() is that single write.
        plugin.getCommunicationInterface().dataReceived().subscribe(data -> write.compareAndSet(null, 
                Single.timer(50, TimeUnit.MILLISECONDS)
                        .flatMap(t -> plugin.getCommunicationInterface().writeData(WriteDataRequest.build((byte) 0x42)))
                        .test()));
        // The service is created after plugin.start, so the plugin is already running when the
        // APDUs below arrive.
        NfcService service = Robolectric.buildService(NfcService.class).create().get();

        // 0x90 0x00 is the ISO 7816 success status word.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, service.processCommandApdu(SELECT_APP, null));
        byte[] dataApdu = {(byte) 0x81, 0x03, 0x00, 0x00, 0x02, 0x11, 0x22};
        // The data APDU carries two data bytes, 0x11 and 0x22, after the length byte 0x02. The
        // expected response begins with the 0x42 that the subscriber writes 50 ms later, so
        // processCommandApdu has to wait for that write before returning.
        assertArrayEquals(new byte[]{0x42, (byte) 0x90, 0x00}, service.processCommandApdu(dataApdu, null));
        // Blocks until the delayed write has finished before its state is read.
        write.get().awaitTerminalEvent();
        assertEquals(WriteDataResponse.State.SUCCESSFUL, write.get().values().get(0).getState());

        plugin.stop(app);
        // After stop, the same select is answered with status 0x69 0x00 instead of success.
        assertArrayEquals(new byte[]{0x69, 0x00}, service.processCommandApdu(SELECT_APP, null));
    }

    public static final class App extends Application implements NfcApplication {
        private NfcServiceConnector connector;

        @Override public NfcServiceConnector getNfcServiceConnector() { return connector; }
        @Override public void setNfcServiceConnector(NfcServiceConnector connector) { this.connector = connector; }
    }

    /**
     * Notification controller that builds an empty notification and ignores hardware problem
     * events; its Parcelable methods do nothing.
     */
    private static final class NoNotifications implements NotificationController {
        @Override public Notification buildServiceRunningNotification(Context context) { return new Notification(); }
        @Override public int getServiceRunningNotificationId() { return 1; }
        @Override public void showHardwareProblemNotification(Context context, HardwareStateEvent event) { }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }
}
