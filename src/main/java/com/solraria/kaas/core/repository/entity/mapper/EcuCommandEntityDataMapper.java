/*
 * Turns command entities into SharingCallbacks objects, passing each entity's first value to
 * onSuccess and its second to onFailure. The class is Parcelable but holds no fields, so its
 * parcel round trip carries no data.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;
import com.solraria.kaas.core.repository.net.sharing.SharingCallbacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EcuCommandEntityDataMapper implements Parcelable {

    public static final Creator<EcuCommandEntityDataMapper> CREATOR
            = new Creator<EcuCommandEntityDataMapper>() {
        @Override
        public EcuCommandEntityDataMapper createFromParcel(Parcel in) {
            return new EcuCommandEntityDataMapper(in);
        }

        @Override
        public EcuCommandEntityDataMapper[] newArray(int size) {
            return new EcuCommandEntityDataMapper[size];
        }
    };

    public EcuCommandEntityDataMapper() {
    }

    protected EcuCommandEntityDataMapper(Parcel in) {
    }

    /**
     * Walks the collection in order and skips null entries. An empty collection yields an empty
     * list, and a null collection throws NullPointerException at the for-each.
     */
    public static List<SharingCallbacks> toNetPairs(Collection<EcuCommandEntity> data) {
        List<SharingCallbacks> pairs = new ArrayList<>();
        for (EcuCommandEntity entity : data) {
            SharingCallbacks pair = null;
            if (entity != null) {
                pair = new SharingCallbacks();
                // The first value goes to onSuccess and the second to onFailure, both on the same
                // fresh object.
                pair.onSuccess(entity.getFirst());
                pair.onFailure(entity.getSecond());
            }

            if (pair != null) {
                pairs.add(pair);
            }
        }

        return pairs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the parcel constructor reading nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
