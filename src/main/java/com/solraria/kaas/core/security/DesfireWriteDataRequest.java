/*
 * A Parcelable holding the payload of one DESFire write, made through build, with equality and
 * hashing based on the payload content.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class DesfireWriteDataRequest implements Parcelable {

    public static final Parcelable.Creator<DesfireWriteDataRequest> CREATOR = new Parcelable.Creator<DesfireWriteDataRequest>() {
        @Override
        public DesfireWriteDataRequest createFromParcel(Parcel in) {
            return new DesfireWriteDataRequest(in);
        }

        @Override
        public DesfireWriteDataRequest[] newArray(int size) {
            return new DesfireWriteDataRequest[size];
        }
    };

    private final byte[] payload;

    protected DesfireWriteDataRequest(Parcel in) {
        payload = in.createByteArray();
    }

    /**
     * Private so outside code goes through build, while the protected Parcel constructor remains
     * available to CREATOR.
     */
    private DesfireWriteDataRequest(byte... payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public static DesfireWriteDataRequest build(byte... payload) {
        return new DesfireWriteDataRequest(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(payload);
    }

    /**
     * Arrays.equals compares contents, so two requests built from separate arrays with the same
     * bytes are equal, and two null payloads also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DesfireWriteDataRequest that = (DesfireWriteDataRequest) o;
        return Arrays.equals(payload, that.payload);
    }

    /**
     * Arrays.hashCode on the same payload keeps this consistent with equals, and a null payload
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(payload);
    }
}
