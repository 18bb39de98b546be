/*
 * Wraps TLS bytes exchanged with the Virtual Key application as a Parcelable, writing and reading
 * the payload as one byte array.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class TlsDataContainer implements Parcelable {

    public static final Parcelable.Creator<TlsDataContainer> CREATOR = new Parcelable.Creator<TlsDataContainer>() {
        @Override
        public TlsDataContainer createFromParcel(Parcel in) {
            return new TlsDataContainer(in);
        }

        @Override
        public TlsDataContainer[] newArray(int size) {
            return new TlsDataContainer[size];
        }
    };

    private final byte[] payload;

    protected TlsDataContainer(Parcel in) {
        payload = in.createByteArray();
    }

    /**
     * Passing an array keeps that same array, and a call with no arguments gives an empty payload.
     * getPayload returns the array without copying it.
     */
    public TlsDataContainer(byte... payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(payload);
    }
}
