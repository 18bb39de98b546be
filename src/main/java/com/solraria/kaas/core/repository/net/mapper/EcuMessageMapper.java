/*
 * Converts network shared-device records into EcuMessageEntity objects, one at a time or as a
 * filtered list. toEntity copies four fields (record id, shared device id, serial number and
 * encoded message) and returns null for null input. toEntities calls toEntity on each element and
 * keeps only non-null results. The Parcelable members let an instance be written inside another
 * parcel, as RtcSyncConverter does.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Stateless mapper; parceling carries no data.
public class EcuMessageMapper implements Parcelable {


    public EcuMessageMapper() {
    }

    protected EcuMessageMapper(Parcel in) {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static EcuMessageEntity toEntity(com.solraria.kaas.core.repository.net.sharing.SharedDeviceRecord ecuMessageJson) {
        EcuMessageEntity ecuMessageEntity = null;
        if (ecuMessageJson != null) {
            ecuMessageEntity  = new EcuMessageEntity();
            // The record id becomes the entity id; the other three setters keep their names.
            ecuMessageEntity.setId(ecuMessageJson.getRecordId());
            ecuMessageEntity.setSharedDeviceId(ecuMessageJson.getSharedDeviceId());
            ecuMessageEntity.setSerialNumber(ecuMessageJson.getSerialNumber());
            ecuMessageEntity.setEncodedMessage(ecuMessageJson.getEncodedMessage());

        }

        return ecuMessageEntity;

    }

    /**
     * A null collection yields an empty list rather than null, and null elements are skipped, so
     * [a, null, b] gives two entities; callers never need a null check on the result.
     */
    public static List<EcuMessageEntity> toEntities(Collection<com.solraria.kaas.core.repository.net.sharing.SharedDeviceRecord> ecuMessages) {
        List<EcuMessageEntity> entities = new ArrayList<>();
        if (ecuMessages == null) return entities;
        for (com.solraria.kaas.core.repository.net.sharing.SharedDeviceRecord ecuMessage: ecuMessages) {
            EcuMessageEntity ecuMessageEntity = EcuMessageMapper.toEntity(ecuMessage);
            if (ecuMessageEntity != null) {
                entities.add(ecuMessageEntity);
            }
        }
        return entities;
    }

    public static final Creator<EcuMessageMapper> CREATOR = new Creator<EcuMessageMapper>() {
        @Override
        public EcuMessageMapper createFromParcel(Parcel in) {
            return new EcuMessageMapper(in);
        }

        @Override
        public EcuMessageMapper[] newArray(int size) {
            return new EcuMessageMapper[size];
        }
    };
}
