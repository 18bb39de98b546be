package com.solraria.cosma.honda.internal.util;

import android.os.Parcel;

/**
 * Utility methods to provide functionality reading from/writing to parcels.
 */
public class ParcelUtils {

    /**
     * Read enum from Parcel.
     */
    public static <T> T readEnum(final Parcel parcel, final T[] values) {
        // Expects the int written by writeEnum. values must list the same constants in the same
        // order as when the value was written.
        final int index = parcel.readInt();
        // -1 maps back to null. Any other out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        return index < 0 ? null : values[index];
    }

    /**
     * Write enum to Parcel.
     */
    public static void writeEnum(final Parcel parcel, final Enum<?> value) {
        parcel.writeInt(value == null ? -1 : value.ordinal());
    }

}
