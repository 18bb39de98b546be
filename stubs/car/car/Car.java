package car;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the vehicle's Bluetooth unit, the central that connects to the phone's GATT server
 * over {@link CarRadio}. On connecting it challenges the phone with 16 random bytes on the security
 * characteristic and accepts (1) or rejects (0) the phone's CMAC answer under the vehicle's device
 * filter key. A command notified on the data characteristic ({@code counter, command...}) is
 * handed to the car's ECU and its answer written back under the same counter. The car answers
 * after a short radio latency, on its own thread.
 */
public final class Car {

    public static final UUID DATA = UUID.fromString("00200145-6f6e-7469-6e65-6e74616c4254");
    public static final UUID SECURITY = UUID.fromString("00200147-6f6e-7469-6e65-6e74616c4254");
    private static final long LATENCY_MS = 50;

    private final BluetoothDevice device;
    private final byte[] filterKey;
    private final UnaryOperator<byte[]> ecu;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private CarRadio server;
    private byte[] challenge;
    private int requestId;

    public Car(String address, byte[] filterKey, UnaryOperator<byte[]> ecu) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.filterKey = filterKey;
        this.ecu = ecu;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** What the phone notified to the car, in order. */
    public List<byte[]> getReceived() {
        return received;
    }

    /** Connects to the phone's open GATT server and starts the device filter exchange. */
    public void connect() {
        server = CarRadio.openServer;
        CarRadio.CARS.put(device.getAddress(), this);
        server.notifyConnection(device);
        challenge = new byte[16];
        new SecureRandom().nextBytes(challenge);
        write(SECURITY, challenge);
    }

    public void disconnect() {
        CarRadio.CARS.remove(device.getAddress());
        server.notifyDisconnection(device);
        radio.shutdownNow();
    }

    void onNotification(UUID characteristic, byte[] value) {
        received.add(value);
        radio.schedule(() -> answer(characteristic, value), LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private void answer(UUID characteristic, byte[] value) {
        if (SECURITY.equals(characteristic)) {
            write(SECURITY, new byte[]{(byte) (Arrays.equals(value, filterAnswer(challenge)) ? 1 : 0)});
            return;
        }
        byte[] response = ecu.apply(Arrays.copyOfRange(value, 1, value.length));
        byte[] framed = new byte[response.length + 1];
        framed[0] = value[0];
        System.arraycopy(response, 0, framed, 1, response.length);
        write(DATA, framed);
    }

    /** The CMAC the phone must return: AES-CMAC under the filter key over the challenge and 16 zero bytes. */
    private byte[] filterAnswer(byte[] challenge) {
        CMac mac = new CMac(new AESEngine());
        mac.init(new KeyParameter(filterKey));
        byte[] input = Arrays.copyOf(challenge, challenge.length + 16);
        mac.update(input, 0, input.length);
        byte[] result = new byte[16];
        mac.doFinal(result, 0);
        return result;
    }

    private void write(UUID characteristic, byte[] value) {
        server.notifyOnCharacteristicWriteRequest(device, ++requestId, server.characteristic(characteristic),
                false, true, 0, value);
    }
}
