/*
 * Checks the vehicle descriptor's filter-key length rule and that parceling keeps both the
 * identifier and the key, including an absent key.
 */
package com.solraria.cosma.communication.vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class VehicleDescriptorTest {

    /**
     * Writes to a fresh parcel and rewinds to position 0 before reading, since reading from the
     * write position would find no data.
     */
    private static VehicleDescriptor roundTrip(VehicleDescriptor descriptor) {
        Parcel parcel = Parcel.obtain();
        descriptor.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return VehicleDescriptor.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void filterKeyMustBeNullOr16Bytes() {
        assertThrows(IllegalArgumentException.class, () -> new VehicleDescriptor(UUID.randomUUID(), new byte[15]));
        // One byte short and one byte long are both rejected; 16 bytes and null are accepted.
        assertThrows(IllegalArgumentException.class, () -> new VehicleDescriptor(UUID.randomUUID(), new byte[17]));
    }

    @Test
    public void parcelKeepsIdentifierAndKeyOrItsAbsence() {
        UUID id = UUID.randomUUID();
        byte[] key = new byte[16];
        // A non-zero byte makes the comparison check contents, not only length.
        key[3] = 7;
        VehicleDescriptor withKey = roundTrip(new VehicleDescriptor(id, key));
        assertEquals(id, withKey.getVehicleIdentifier().getUuid());
        assertArrayEquals(key, withKey.getDeviceFilterKey());
        // A null key comes back as null, not as an empty array.
        assertNull(roundTrip(new VehicleDescriptor(id, null)).getDeviceFilterKey());
    }
}
