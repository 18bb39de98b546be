/*
 * Wraps a byte array so it can travel in an Android Parcel, writing it with writeByteArray and
 * reading it back with createByteArray from the same single slot.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CipheredDataContainer implements Parcelable {

    public static final Parcelable.Creator<CipheredDataContainer> CREATOR = new Parcelable.Creator<CipheredDataContainer>() {
        @Override
        public CipheredDataContainer createFromParcel(Parcel in) {
            return new CipheredDataContainer(in);
        }

        @Override
        public CipheredDataContainer[] newArray(int size) {
            return new CipheredDataContainer[size];
        }
    };

    /**
     * The array is stored and returned by reference with no copy, so later changes a caller makes
     * to it show through getData.
     */
    private final byte[] data;

    public CipheredDataContainer(byte[] data) {
        this.data = data;
    }

    protected CipheredDataContainer(Parcel in) {
        this.data = in.createByteArray();
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }
}
