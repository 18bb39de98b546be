package com.solraria.cosma.communication.internal.util;

import android.os.Parcel;

/**
 * Reads what VehicleDescriptor.writeToParcel writes for a byte array that may be missing.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * Reads a length int (-1 for null), then the array as Parcel.writeByteArray wrote it.
     */
    public static byte[] readByteArray(Parcel in) {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readByteArray(bytes);
        return bytes;
    }
}
