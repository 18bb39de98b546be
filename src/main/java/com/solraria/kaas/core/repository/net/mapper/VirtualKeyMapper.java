/*
 * Converts a VirtualKeyDetails network record into a VirtualKeyEntity through the static toEntity,
 * which returns null for null input. Most fields are copied straight across, some under new names:
 * version becomes virtualKeyVersion, isOnlineFlag becomes flagClientDevicePublicKeyOnline, and
 * both action fields gain a clientDevice prefix. The two validity dates and two interval dates are
 * converted with toDate() only when present. The Parcelable members write and read nothing, so an
 * unparceled instance is simply a new mapper.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

// Stateless mapper; parceling carries no data.
public class VirtualKeyMapper implements Parcelable {

    public VirtualKeyMapper() {
    }

    protected VirtualKeyMapper(Parcel in) {
    }

    public static final Creator<VirtualKeyMapper> CREATOR = new Creator<VirtualKeyMapper>() {
        @Override
        public VirtualKeyMapper createFromParcel(Parcel in) {
            return new VirtualKeyMapper(in);
        }

        @Override
        public VirtualKeyMapper[] newArray(int size) {
            return new VirtualKeyMapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static VirtualKeyEntity toEntity(com.solraria.kaas.core.repository.net.sharing.VirtualKeyDetails virtualKeyDetails) {
        VirtualKeyEntity entity = null;
        if (virtualKeyDetails != null) {
            entity = new VirtualKeyEntity();
            entity.setId(virtualKeyDetails.getRecordId());
            // The allowed actions and their permitted count are taken from the record as they are;
            // no range check is applied here.
            entity.setClientDeviceActionsAllowed(virtualKeyDetails.getActionsAllowed());
            entity.setClientDeviceNumberOfActionsAllowed(virtualKeyDetails.getNumberOfActionsAllowed());
            entity.setBluetoothName(virtualKeyDetails.getBluetoothName());
            entity.setEcuMessageVersion(virtualKeyDetails.getEcuMessageVersion());
            entity.setVirtualKeyVersion(virtualKeyDetails.getVersion());
            entity.setSerialNumber(virtualKeyDetails.getSerialNumber());
            entity.setSharedDeviceId(virtualKeyDetails.getSharedDeviceId());
            entity.setSharedDeviceModuleType(virtualKeyDetails.getSharedDeviceModuleType());
            entity.setSharedDevicePublicKey(virtualKeyDetails.getSharedDevicePublicKey());
            entity.setFlagClientDevicePublicKeyOnline(virtualKeyDetails.isOnlineFlag());

            // Each date is null-checked before toDate() because calling it on an absent date would
            // throw a NullPointerException. When a date is absent, the matching entity field is
            // not set at all.
            if (virtualKeyDetails.getValidityEndDate() != null) {
                entity.setValidityEndDate(virtualKeyDetails.getValidityEndDate().toDate());
            }

            if (virtualKeyDetails.getValidityStartDate() != null) {
                entity.setValidityStartDate(virtualKeyDetails.getValidityStartDate().toDate());
            }
            if (virtualKeyDetails.getIntervalEndDate() != null) {
                entity.setIntervalEndDate(virtualKeyDetails.getIntervalEndDate().toDate());
            }
            if (virtualKeyDetails.getIntervalStartDate() != null) {
                entity.setIntervalStartDate(virtualKeyDetails.getIntervalStartDate().toDate());
            }
            // The signature, key attribute, filter key and service UUID are copied after the
            // dates, without conversion.
            entity.setSignatureMiddleware(virtualKeyDetails.getSignatureMiddleware());
            entity.setKeyAttribute(virtualKeyDetails.getKeyAttribute());
            entity.setDeviceFilterKey(virtualKeyDetails.getDeviceFilterKey());
            entity.setServiceUUID(virtualKeyDetails.getServiceUuid());
        }

        return entity;
    }
}
