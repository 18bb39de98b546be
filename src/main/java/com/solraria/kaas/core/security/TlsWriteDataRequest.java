/*
 * Carries a byte payload to be written to a device and can be passed between Android components as
 * a Parcelable. The payload goes into and out of the parcel as one byte array, and equality and
 * hashing follow the array's contents.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;

/**
 * Request to set the payload to send to the device.
 */
@Keep
public class TlsWriteDataRequest implements Parcelable {
    /**
     * Parcelable factory; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<TlsWriteDataRequest> CREATOR = new Parcelable.Creator<TlsWriteDataRequest>() {
        @Override
        public TlsWriteDataRequest createFromParcel(Parcel source) {
            return new TlsWriteDataRequest(source);
        }

        @Override
        public TlsWriteDataRequest[] newArray(int size) {
            return new TlsWriteDataRequest[size];
        }
    };
    private final byte[] payload;

    protected TlsWriteDataRequest(Parcel in) {
        // Reads the single byte array that writeToParcel writes; both sides must keep the same
        // order and format.
        this.payload = in.createByteArray();
    }

    private TlsWriteDataRequest(byte... payload) {
        this.payload = payload;
    }

    /**
     * API to build a instance.
     *
     * @param payload the payload to send to the device
     * @return the TlsWriteDataRequest instance
     */
    public static TlsWriteDataRequest build(byte... payload) {
        // Varargs: build() with no arguments stores an empty array, and a passed array is stored
        // as is, not copied.
        return new TlsWriteDataRequest(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TlsWriteDataRequest.class != obj.getClass()) {
            return false;
        }
        final TlsWriteDataRequest other = (TlsWriteDataRequest) obj;
        // Compares contents, so requests built from different arrays holding the same bytes are
        // equal.
        return Arrays.equals(this.payload, other.payload);
    }

    public byte[] getPayload() {
        // Returns the stored array itself, so writing to it changes this request's equals and
        // hashCode results.
        return this.payload;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.payload);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.payload);
    }

}
