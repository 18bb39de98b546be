package com.solraria.cosma.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.solraria.cosma.ble.internal.retry.RetryOnAnyException;
import com.solraria.cosma.ble.core.connection.util.DeviceChecks;
import com.solraria.cosma.ble.gatt2.CharacteristicPayload;
import com.solraria.cosma.ble.gatt2.DeviceAvailability;
import com.solraria.cosma.ble.gatt2.DeviceValue;
import com.solraria.cosma.ble.gatt2.GattConnectionException;
import com.solraria.cosma.ble.gatt2.GattConstants;
import com.solraria.cosma.ble.gatt2.GattPlaceholder;
import com.solraria.cosma.ble.gatt2.SupportedDevice;
import com.solraria.cosma.ble.core.util.ByteUtils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * <p>The Gatt server controlling Read- Write- and Notificationevents</p>
 */
public final class GattServerManager {

    /**
     * One subject per callback type. GattCallback pushes into them and the public methods hand
     * them out.
     */
    private final PublishProcessor<SupportedDevice> connectionStateSubject;
    private final PublishProcessor<DeviceValue> mtuChangeSubject;
    private final PublishProcessor<DeviceAvailability> notificationSentSubject;
    private final PublishProcessor<DeviceChecks> readRequestSubject;
    private final PublishProcessor<GattConstants> descriptorReadSubject;
    private final PublishProcessor<CharacteristicPayload> writeRequestSubject;
    private final PublishProcessor<GattPlaceholder> executeWriteSubject;

    private final Context context;
    private final BluetoothManager bluetoothManager;
    private final DoubleConnectionFilter doubleConnectionFilter;
    private BluetoothGattServer gattServer;
    private BluetoothGattService gattService;

    public GattServerManager(CryptoKeys service, BluetoothManager bluetoothManager,
                             Context context, DoubleConnectionFilter doubleConnectionFilter) {
        /// inits
        connectionStateSubject = PublishProcessor.create();
        mtuChangeSubject = PublishProcessor.create();
        notificationSentSubject = PublishProcessor.create();
        readRequestSubject = PublishProcessor.create();
        descriptorReadSubject = PublishProcessor.create();
        writeRequestSubject = PublishProcessor.create();
        executeWriteSubject = PublishProcessor.create();

        /// params
        this.bluetoothManager = bluetoothManager;
        this.context = context;
        /// filters duplicate connection events of the same device
        this.doubleConnectionFilter = doubleConnectionFilter;
    }

    /**
     * <p>Will send a response to the BleTrx that wrote <b>something</b> to our gatt
     * characteristics. Has to be called to notify the BleTrx that everything worked fine.</p>
     *
     * @param device    the device that should be notified
     * @param requestId the requestId to use for the response
     * @param offset    the offset to use for the response
     * @param payload   the payload to send
     */
    @SuppressLint("CheckResult")
    private void sendResponse(BluetoothDevice device,
                              int requestId,
                              int offset,
                              byte[] payload) {
        // While the server is closed, no response is attempted at all.
        if (gattServer == null) {
            return;
        }

        // Emit
        Single.create(
                (SingleOnSubscribe<Boolean>) emitter -> trySendResponse(device, requestId, offset, payload, emitter))
                .retryWhen(new RetryOnAnyException(GattConnectionException.class))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        (io.reactivex.functions.Consumer<Boolean>) response -> logResponseSuccess(device, requestId, payload, response),
                        t -> logResponseFailure(device, requestId, payload, (Throwable) t)
                );
    }

    /**
     * A false return from the stack becomes a GattConnectionException. sendResponse passes that
     * error to RetryOnAnyException.
     */
    private void trySendResponse(BluetoothDevice device,
                                 int requestId,
                                 int offset,
                                 byte[] payload,
                                 SingleEmitter emitter) {

        // The status is always GATT_SUCCESS, whatever payload the caller passes.
        if (gattServer.sendResponse(
                device,
                requestId,
                BluetoothGatt.GATT_SUCCESS,
                offset,
                payload
        )) {
            emitter.onSuccess(true);
        } else {
            emitter.onError(new GattConnectionException("Could not send response to BleTrx. Android Stack was not able to accept the sendResponseInternal call."));
        }
    }

    /**
     * <p>Executed after response has been successfully sent.</p>
     *
     * @param device    the device itself
     * @param requestId the requestId of the response
     * @param payload   the payload of teh response
     * @param response  the response
     */
    private static void logResponseSuccess(BluetoothDevice device, int requestId, byte[] payload, Boolean response) {
        if (response) {
            Object[] logArgs = {device.getAddress(), requestId, ByteUtils.toHexString(payload)};
        } else {
            Plop.e("Failed send response to device %s with requestId %d and payload %s.", device.getAddress(), requestId, ByteUtils.toHexString(payload));
        }
    }

    /**
     * <p>Executed after response has been unsuccessfully sent.</p>
     *
     * @param device    the device itself
     * @param requestId the requestId of the response
     * @param payload   the payload of teh response
     * @param t         the (maybe null) error
     */
    private static void logResponseFailure(BluetoothDevice device, int requestId, byte[] payload, Throwable t) {
        Plop.e(t, "Failed send response to device %s with %d and payload %s.", device.getAddress(), requestId, ByteUtils.toHexString(payload));
    }

    /**
     * <p>Will be executed by the rx call, opens the gatt server and adds the service.</p>
     * <p>Emits false if the server could not be opened, else true. The server is closed
     * when the subscription is cancelled.</p>
     *
     * @param emitter the emitter that will completed if the server has opened correctly
     */
    private void openGattServer(FlowableEmitter<Boolean> emitter) {
        GattCallback gattCallback = new GattCallback();
        closeGattServer();
        // Assigned before the null check. If opening fails, the field stays null, and sendResponse
        // and disconnectDevice do nothing.
        gattServer = bluetoothManager.openGattServer(context, gattCallback);

        /// Is the BT Gatt available?
        if (gattServer == null) {
            // Emits false and completes without registering a close action, because no server was
            // opened.
            emitter.onNext(false);
            emitter.onComplete();
            return;
        }

        gattService = CryptoKeys.createService();
        gattServer.addService(gattService);

        // Cancelling the subscription runs closeGattServer.
        emitter.setCancellable(this::closeGattServer);

        // may look unsnyc, but gattServer is direkt there
        emitter.onNext(true);
    }

    /**
     * <p>Will be called to send a notification to a BleTrx.</p>
     * <p>Will search the characteristic with the given uuid and try to send a Notification to the
     * BleTrx with the given payload.</p>
     * <p>Emits true if the notification was sent, false if the service or characteristic is
     * missing. Emits error if the stack did not accept the notification.</p>
     *
     * @param charUuid the characteristic to send with
     * @param emitter  the emitter that will notify the call that everythiong is ok
     * @param payload  the payload to send to teh BleTrx
     */
    private void notifyCharacteristic(String charUuid, BluetoothDevice device, byte[] payload, SingleEmitter emitter) {
        if (emitter == null) {
            return;
        }

        BluetoothGattService service = gattService;
        if (service == null) {
            emitter.onSuccess(false);
            return;
        }

        // look for characteristic in our gatt service with the given uuid.
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));
        // An unknown UUID emits false rather than an error. A malformed charUuid already makes
        // UUID.fromString throw IllegalArgumentException.
        if (characteristic == null) {
            emitter.onSuccess(false);
            return;
        }

        /// write payload into characteristic and send notification to trigger the receiver
        /// app to read this characteristic.
        characteristic.setValue(payload);

        // This overload sends the value stored on the characteristic, so setValue must come first.
        // With confirm false the client gets a notification, not an indication.
        if (gattServer.notifyCharacteristicChanged(device, characteristic, false)) {
            emitter.onSuccess(true);
        } else {
            emitter.onError(new GattConnectionException("Could not send notification to BleTrx. Android Stack was not able to accept the notifyCharacteristicChanged call."));
        }
    }

    /**
     * <p>Will be executed on server close.</p>
     */
    private void closeGattServer() {
        BluetoothGattServer server = gattServer;
        if (server != null) {
            // Every device connected to the GATT server profile is cancelled before the server is
            // closed.
            List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
            for (BluetoothDevice device : connectedDevices) {
                server.cancelConnection(device);
            }
            server.close();
        }

        gattServer = null;
        gattService = null;
    }

    /**
     * <p>Returns the Observable that notifies on every sentNotification success / failure event.</p>
     *
     * @return the Observable<DeviceAvailability> to register for.
     */
    public final Flowable<DeviceAvailability> notificationSentEvents() {
        return notificationSentSubject;
    }

    /**
     * <p>Will notify the BleTrx that a new payload can be read from the given characteristic.</p>
     *
     * @param uuid    the uuid of the charactistic to notify the BleTrx of (so the BleTrx
     *                knows which characteristic he has to read
     * @param payload the payload to send to the BleTrx
     */
    public final Single<Boolean> sendNotification(BluetoothDevice device, String uuid, byte... payload) {
        // Nothing is sent until the result is subscribed to. Each subscription sends the
        // notification again.
        return Single.create(
                (SingleOnSubscribe<Boolean>) emitter -> notifyCharacteristic(uuid, device, payload, emitter)
        );
    }

    /**
     * <p>Will disconnect the given device if possible.</p>
     *
     * @param device the device to disconnect
     */
    public final void disconnectDevice(BluetoothDevice device) {
        BluetoothGattServer server = gattServer;
        if (device != null && server != null) {
            server.cancelConnection(device);
        }
    }

    /**
     * <p>Returns the Observable that notifies on every writeRequest success / failure event.</p>
     *
     * @return the Observable<CharacteristicPayload> to register for.
     */
    public final Flowable<CharacteristicPayload> writeRequestEvents() {
        return writeRequestSubject;
    }

    /**
     * <p>Returns the Observable that notifys on server open event</p>
     *
     * @return the Observable<Boolean> to register for.
     */
    public final Flowable<Boolean> observeServerOpen() {
        // Each subscription calls openGattServer again and overwrites gattServer and gattService.
        return Flowable.create(
                this::openGattServer,
                BackpressureStrategy.BUFFER
        );
    }

    /**
     * <p>Returns the Observable that notifies on every mtuChanged success / failure event.</p>
     *
     * @return the Observable<DeviceValue> to register for.
     */
    public final Flowable<DeviceValue> mtuChangeEvents() {
        return mtuChangeSubject;
    }

    public final Flowable<SupportedDevice> connectionStateEvents() {
        return connectionStateSubject;
    }

    final class GattCallback extends BluetoothGattServerCallback {
        /**
         * <p>Will be executed on every read request from a BleTrx and notifys subscribers.</p>
         */
        @Override
        public final void onCharacteristicReadRequest(BluetoothDevice device,
                                                      int requestId,
                                                      int offset,
                                                      BluetoothGattCharacteristic characteristic) {
            sendResponse(device, requestId, offset, characteristic.getValue());
            readRequestSubject.onNext(new DeviceChecks((byte) 0));
        }

        /**
         * <p>Will be executed on every write request from a BleTrx and notifys subscribers.</p>
         * <p>If a response is needed, the response will be sent to the BleTrx.</p>
         */
        @Override
        public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // The response echoes the received value and offset. It is started before subscribers
            // see the write.
            if (responseNeeded) {
                sendResponse(device, requestId, offset, value);
            }

            /// Pass on Characteristic to the subscribers
            byte[] data = Arrays.copyOf(value, value.length);
            CharacteristicPayload payload = new CharacteristicPayload(device, characteristic, data);
            writeRequestSubject.onNext(payload);
        }

        /**
         * <p>Will be executed after a new connection to this device was established of closed.</p>
         */
        @Override
        public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {

            // A duplicate within 30 ms is dropped completely: no connect call and no event to
            // subscribers.
            if (doubleConnectionFilter.isDoubleConnection(device, newState)) {
                return;
            }

            if (DeviceChecks.isCodeTwo(newState)) {
                final boolean autoConnect = false;
                // autoConnect false asks for a direct connection instead of waiting for the device
                // to become available.
                gattServer.connect(device, autoConnect);
            }

            // Every non-duplicate state change reaches subscribers. The plugin decides from
            // SupportedDevice whether to keep the device.
            SupportedDevice supported = new SupportedDevice(device, newState);
            connectionStateSubject.onNext(supported);
        }

        @Override
        public final void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            // Responds with the descriptor's stored value, then notifies subscribers.
            sendResponse(device, requestId, offset, descriptor.getValue());
            descriptorReadSubject.onNext(new GattConstants());
        }

        @Override
        public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            if (responseNeeded) {
                sendResponse(device, requestId, offset, null);
            }

            Arrays.copyOf(value, value.length);
            GattPlaceholder toDispatch = new GattPlaceholder();
            executeWriteSubject.onNext(toDispatch);
        }

        @Override
        public final void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            // Acknowledged with offset 0 and no payload, whether execute is true or false.
            sendResponse(device, requestId, 0, null);
        }

        /**
         * <p>Will be executed whenever a Mtu changed call is receieved from a BleTrx and
         * notifies subscribers.</p>
         * <p>Does not change the Mtu for the gatt server.</p>
         */
        @Override
        public final void onMtuChanged(BluetoothDevice device, int mtu) {
            DeviceValue mtuChanged = new DeviceValue(device, mtu);

            // The MTU is only passed on. Nothing here stores it or changes the server's MTU.
            mtuChangeSubject.onNext(mtuChanged);
        }

        @Override
        public final void onNotificationSent(BluetoothDevice device, int status) {
            DeviceAvailability notificationSent = new DeviceAvailability(device, status);

            notificationSentSubject.onNext(notificationSent);
        }

        /**
         * <p>Will be executed when a service is added to the gatt server.</p>
         *
         * @param status  the status of the operation
         * @param service the service that has been added to the gatt server
         */
        @Override
        public final void onServiceAdded(int status, BluetoothGattService service) {
        }
    }

}
