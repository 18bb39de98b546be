/*
 * Parcelable description of a vehicle: its identifier wrapped as a ParcelUuid, plus an optional
 * device filter key that must be exactly 16 bytes when present. writeToParcel writes the
 * identifier, then a length prefix, then the key bytes, using -1 as the length when there is no
 * key. The Parcel constructor reads the identifier and then the key through
 * ParcelUtils.readByteArray, so the two sides must keep the same order.
 */
package com.solraria.cosma.communication.vehicle;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.internal.util.ParcelUtils;

import java.util.UUID;

@Keep
public class VehicleDescriptor implements Parcelable {
    private static final int FILTER_KEY_SIZE = 16;

    private final ParcelUuid vehicleIdentifier;

    /**
     * Holds the caller's array reference as given, and the getter returns that same reference.
     */
    private final byte[] deviceFilterKey;

    public VehicleDescriptor(UUID vehicleIdentifier, byte[] filterKey) {
        this.vehicleIdentifier = new ParcelUuid(vehicleIdentifier);

        // Null means no key; any other length, for example 8 or 32 bytes, throws before the field
        // is set.
        if (filterKey != null && filterKey.length != FILTER_KEY_SIZE)
            throw new IllegalArgumentException("A device filter key can either be null or has to be exactly " + FILTER_KEY_SIZE + " bytes.");

        this.deviceFilterKey = filterKey;
    }

    protected VehicleDescriptor(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: identifier first, then the key.
        this.vehicleIdentifier = in.readParcelable(ParcelUuid.class.getClassLoader());
        this.deviceFilterKey = ParcelUtils.readByteArray(in);
    }

    public ParcelUuid getVehicleIdentifier() {
        return vehicleIdentifier;
    }

    public byte[] getDeviceFilterKey() {
        return deviceFilterKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(vehicleIdentifier, 0);

        // a length of -1 marks a missing filter key
        if (deviceFilterKey == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(deviceFilterKey.length);
            dest.writeByteArray(deviceFilterKey);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<VehicleDescriptor> CREATOR = new Creator<VehicleDescriptor>() {
        @Override
        public VehicleDescriptor createFromParcel(Parcel in) {
            return new VehicleDescriptor(in);
        }

        @Override
        public VehicleDescriptor[] newArray(int size) {
            return new VehicleDescriptor[size];
        }
    };
}
