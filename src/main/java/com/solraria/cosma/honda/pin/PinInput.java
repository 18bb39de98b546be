package com.solraria.cosma.honda.pin;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Object representing a PIN-Input.
 * Contains pin and corresponding pin length.
 */
@Keep
public class PinInput implements Parcelable {

    /**
     * Number of digits, expected to be entered depending on the pin length of the car. */
    private final int numberOfDigits;

    /**
     * Entered pin. */
    private final int pin;

    /**
     * Constructor setting up a PINInput.
     *
     * @param numberOfDigits Number of digits expected to be entered.
     * @param pin Entered pin.
     */
    public PinInput(final int numberOfDigits, final int pin) {
        // There is no range check. An int drops leading zeros, so numberOfDigits is what keeps the
        // entered length; for example, 0042 would be stored as pin 42 with 4 digits.
        this.numberOfDigits = numberOfDigits;
        this.pin = pin;
    }

    /**
     * @return Number of digits, expected to be entered depending on the pin length of the car.
     */
    public int getNumberOfDigits() {
        return numberOfDigits;
    }

    /**
     * @return Entered pin.
     */
    public int getPin() {
        return pin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in the Parcel constructor. Swapping one
        // without the other mixes up digit count and pin.
        dest.writeInt(numberOfDigits);
        dest.writeInt(pin);
    }

    /**
     * Constructor required for implementing {@link Parcelable}.
     *
     * @param in Parcel to be read from.
     */
    protected PinInput(final Parcel in) {
        numberOfDigits = in.readInt();
        pin = in.readInt();
    }

    /**
     * Creator required for implementing {@link Parcelable}.
     */
    public static final Creator<PinInput> CREATOR = new Creator<PinInput>() {
        @Override
        public PinInput createFromParcel(final Parcel in) {
            return new PinInput(in);
        }

        @Override
        public PinInput[] newArray(final int size) {
            return new PinInput[size];
        }
    };
}
