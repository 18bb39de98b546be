package com.solraria.cosma.core.external;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class ReceivedData implements Parcelable {

    /**
     * The array is kept by reference and getData returns it uncopied, so later writes to it change
     * equals and hashCode.
     */
    private final byte[] data;

    private ReceivedData(byte[] data) {
        this.data = data;
    }

    /**
     * Wraps a raw payload, e.g. to simulate received data
     *
     * @param newPayload the raw payload
     * @return an instance of this class containing the raw payload
     */
    public static ReceivedData buildForPayload(byte... newPayload) {
        // With no arguments this wraps an empty array; an explicit null array is stored as null.
        return new ReceivedData(newPayload);
    }

    /**
     * @return the raw received data
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByteArray(this.data);
    }

    /**
     * Constructor is needed from parcelable interface
     */
    protected ReceivedData(Parcel in) {
        // Reads back what writeToParcel wrote with writeByteArray, so a null array round-trips as
        // null.
        this.data = in.createByteArray();
    }

    /**
     * Creator is needed from parcelable interface
     */
    public static final Parcelable.Creator<ReceivedData> CREATOR = new Parcelable.Creator<ReceivedData>() {
        @Override
        public ReceivedData createFromParcel(Parcel source) {
            return new ReceivedData(source);
        }

        @Override
        public ReceivedData[] newArray(int size) {
            return new ReceivedData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals this one.
        if (o == null || ReceivedData.class != o.getClass()) return false;
        final ReceivedData that = (ReceivedData) o;
        return Arrays.equals(this.data, that.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
