/*
 * A Parcelable that carries only the number of PIN digits expected. writeToParcel writes that
 * single int and the Parcel constructor reads it back, so CREATOR can rebuild an equal PinSpec
 * from a parcel.
 */
package com.solraria.cosma.honda.pin;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class PinSpec implements Parcelable {

    private final int numberOfDigits;

    public PinSpec(final int numberOfDigits) {
        this.numberOfDigits = numberOfDigits;
    }

    public int getNumberOfDigits() {
        return numberOfDigits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel constructor reads exactly one int, so any field added here must be written
        // and read in the same order in both places.
        dest.writeInt(numberOfDigits);
    }

    protected PinSpec(Parcel in) {
        numberOfDigits = in.readInt();
    }

    public static final Creator<PinSpec> CREATOR = new Creator<PinSpec>() {
        @Override
        public PinSpec createFromParcel(Parcel in) {
            return new PinSpec(in);
        }

        @Override
        public PinSpec[] newArray(int size) {
            return new PinSpec[size];
        }
    };
}
