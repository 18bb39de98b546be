/*
 * Collects certificate pins, meaning SHA strings keyed by host name, so they can be handed to the
 * networking setup and passed between Android components. Callers fill a Builder with add calls
 * and then call build. The resulting pinner wraps a HashMap from host to a list of pins. It goes
 * through a Parcel as one serialized object, and reading it back restores the same map.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class CertificatePinner implements Parcelable
{

    public static final Creator<CertificatePinner> CREATOR = new Creator<CertificatePinner>()
            {

                @Override
                public CertificatePinner createFromParcel(final Parcel in)
                {
                    return new CertificatePinner(in);
                }

                @Override
                public CertificatePinner[] newArray(final int size)
                {
                    return new CertificatePinner[size];
                }
            };

    private final HashMap<String, List<String>> pins;

    protected CertificatePinner(final Parcel ip)
    {
        // Reads back the single serializable value written by writeToParcel, so the cast holds
        // only while both sides keep the map as their sole content.
        this.pins = (HashMap<String, List<String>>) ip.readSerializable();
    }

    private CertificatePinner(final HashMap<String, List<String>> pins)
    {
        this.pins = pins;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public HashMap<String, List<String>> getPins()
    {
        return pins;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeSerializable(pins);
    }

    @Keep
    public static class Builder
    {
        private final HashMap<String, List<String>> pins = new HashMap<>();

        /**
         * Fetches the host's existing list or starts a new one, and appends the pin only when it
         * is absent. For example, add("h","x"), add("h","x"), add("h","y") leaves h mapped to [x,
         * y].
         */
        public Builder add(@NonNull String host, @NonNull String sha)
        {
            List<String> pinList;
            if (pins.containsKey(host))
            {
                pinList = pins.get(host);
            }
            else
            {
                pinList = new ArrayList<>();
            }
            if (!pinList.contains(sha))
            {
                pinList.add(sha);
            }
            // Needed for a host seen for the first time; for a known host it re-stores the same
            // list.
            pins.put(host, pinList);
            return this;
        }

        public CertificatePinner build()
        {
            return new CertificatePinner(pins);
        }
    }
}
