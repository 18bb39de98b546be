/*
 * Converts stored message entities into EcuMessagePrivate objects one field at a time, either
 * singly or for whole collections. The list form delegates to the static single-entity form and
 * drops the nulls it returns. The Parcelable support carries no state, so a mapper rebuilt from a
 * parcel behaves the same as a new one.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EcuMessageEntityDataMapper implements Parcelable {

    public EcuMessageEntityDataMapper() {
    }

    /**
     * Copies id, shared device id, serial number and encoded message. A null entity yields null
     * instead of an empty message.
     */
    public static EcuMessagePrivate toPrivateMessage(EcuMessageEntity entity) {
        EcuMessagePrivate eMessage = null;
        if (entity != null) {
            eMessage = new EcuMessagePrivate();
            eMessage.setId(entity.getId());
            eMessage.setSharedDeviceId(entity.getSharedDeviceId());
            eMessage.setSerialNumber(entity.getSerialNumber());
            eMessage.setEncodedMessage(entity.getEncodedMessage());
        }

        return eMessage;
    }

    /**
     * Keeps input order and skips null entries, so three entities with one null give a list of
     * two; a null collection throws NullPointerException.
     */
    public List<EcuMessagePrivate> toPrivateMessages(Collection<EcuMessageEntity> data) {
        List<EcuMessagePrivate> eMessages = new ArrayList<>();
        for (EcuMessageEntity entity : data) {
            EcuMessagePrivate eMessage = toPrivateMessage(entity);
            if (eMessage != null) {
                eMessages.add(eMessage);
            }
        }

        return eMessages;
    }

    protected EcuMessageEntityDataMapper(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EcuMessageEntityDataMapper> CREATOR
            = new Creator<EcuMessageEntityDataMapper>() {
        @Override
        public EcuMessageEntityDataMapper createFromParcel(Parcel in) {
            return new EcuMessageEntityDataMapper(in);
        }

        @Override
        public EcuMessageEntityDataMapper[] newArray(int size) {
            return new EcuMessageEntityDataMapper[size];
        }
    };
}
