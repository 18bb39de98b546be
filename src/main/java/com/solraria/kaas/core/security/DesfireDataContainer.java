/*
 * Holds a DESFire payload byte array as a Parcelable. writeToParcel and the Parcel constructor
 * both use the one byte-array slot, so they must change together.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class DesfireDataContainer implements Parcelable {

    public static final Parcelable.Creator<DesfireDataContainer> CREATOR = new Parcelable.Creator<DesfireDataContainer>() {
        @Override
        public DesfireDataContainer createFromParcel(Parcel in) {
            return new DesfireDataContainer(in);
        }

        @Override
        public DesfireDataContainer[] newArray(int size) {
            return new DesfireDataContainer[size];
        }
    };

    private final byte[] payload;

    protected DesfireDataContainer(Parcel in) {
        payload = in.createByteArray();
    }

    /**
     * The varargs form accepts separate bytes or an existing array, and an existing array is kept
     * by reference. A call with no arguments gives an empty array.
     */
    public DesfireDataContainer(byte... payload) {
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
