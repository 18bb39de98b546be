package car;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the air between the phone and the car: a Robolectric shadow of the phone's
 * BluetoothGattServer (use it with {@code @Config(shadows = CarRadio.class)}). A notification the
 * phone sends to a connected {@link Car} is handed to that car and reported sent, as the Bluetooth
 * stack does; to any other device it is not accepted.
 */
@Implements(BluetoothGattServer.class)
public class CarRadio extends ShadowBluetoothGattServer {

    static final Map<String, Car> CARS = new ConcurrentHashMap<>();
    static volatile CarRadio openServer;

    @Implementation
    @Override
    protected boolean addService(BluetoothGattService service) {
        openServer = this;
        return super.addService(service);
    }

    @Implementation
    protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                                  boolean confirm) {
        Car car = CARS.get(device.getAddress());
        if (car == null || !isConnectedToDevice(device)) {
            return false;
        }
        car.onNotification(characteristic.getUuid(), characteristic.getValue());
        getGattServerCallback().onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
        return true;
    }

    BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService service : getServices()) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        throw new IllegalStateException("The phone offers no characteristic " + uuid);
    }
}
