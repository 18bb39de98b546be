/*
 * Converts string pairs, or an id and a payload, into EcuCommandPrivate objects. The pair's first
 * value becomes the shared device id and its second value becomes the encoded command. The
 * collection overload reuses the single-pair overload and drops any null results. The class holds
 * no fields, so its Parcelable side writes and reads nothing.
 */
package com.solraria.cosma.core.internal.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.cosma.core.rtcsync.StringPair;
import com.solraria.kaas.core.EcuCommandPrivate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class EcuCommandAcknowledgeDataMapper implements Parcelable {

    /**
     * Parcelable requires this creator; since no state is written, createFromParcel just builds an
     * empty mapper.
     */
    public static final Creator<EcuCommandAcknowledgeDataMapper> CREATOR = new Creator<EcuCommandAcknowledgeDataMapper>() {
        @Override
        public EcuCommandAcknowledgeDataMapper createFromParcel(final Parcel in) {
            return new EcuCommandAcknowledgeDataMapper(in);
        }

        @Override
        public EcuCommandAcknowledgeDataMapper[] newArray(final int size) {
            return new EcuCommandAcknowledgeDataMapper[size];
        }
    };

    /**
     * Returns null for a null pair, so callers must check the result; for example, the pair
     * ("ecu-1", "AbC=") yields sharedDeviceId "ecu-1" and encodedCommand "AbC=".
     */
    public EcuCommandPrivate transform(StringPair data){
        EcuCommandPrivate result = null;
        if(data != null){
            EcuCommandPrivate ecuCommandPrivate = new EcuCommandPrivate();
            ecuCommandPrivate.setSharedDeviceId(data.getFirst());
            ecuCommandPrivate.setEncodedCommand(data.getSecond());
            result = ecuCommandPrivate;
        }
        return result ;
    }

    /**
     * Unlike the pair overload, this one never returns null; null arguments go straight to the
     * setters.
     */
    public EcuCommandPrivate transform (String ecuId, String encodedData ) {
        EcuCommandPrivate result = new EcuCommandPrivate();
        result.setEncodedCommand(encodedData);
        result.setSharedDeviceId(ecuId);
        return result;
    }

    /**
     * Keeps the collection's iteration order and skips null elements; a null collection makes the
     * loop throw NullPointerException.
     */
    public List<EcuCommandPrivate> transform(Collection<StringPair> data){
        List<EcuCommandPrivate> result = new ArrayList<>();
        for(StringPair obj : data){
            EcuCommandPrivate ecuCommandPrivate = transform(obj);
            if(ecuCommandPrivate != null){
                result.add(ecuCommandPrivate);
            }
        }
        return result;
    }

    public EcuCommandAcknowledgeDataMapper() {
    }
    protected EcuCommandAcknowledgeDataMapper(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
