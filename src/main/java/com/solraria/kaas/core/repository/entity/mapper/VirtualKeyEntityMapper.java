/*
 * Converts VirtualKeyPrivate objects into storable VirtualKeyEntity records, the reverse of
 * VirtualKeyEntityDataMapper. Joda dates become java.util.Date, the module type is stored as its
 * string form, and a missing slot id becomes -1. Like the other mappers, its Parcelable support
 * carries no fields.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VirtualKeyEntityMapper implements Parcelable {

    protected VirtualKeyEntityMapper(Parcel in) {
    }

    public VirtualKeyEntityMapper() { }


    /**
     * Builds one entity per non-null element, in input order. Null elements are skipped, an empty
     * collection gives an empty list, and a null collection throws NullPointerException.
     */
    public List<VirtualKeyEntity> toEntities(Collection<VirtualKeyPrivate> data) {
        List<VirtualKeyEntity> converters = new ArrayList<>();
        for (VirtualKeyPrivate vk : data) {
            VirtualKeyEntity converter = null;
            if (vk != null) {
                converter = new VirtualKeyEntity();
                converter.setId(vk.getId());
                converter.setClientDeviceActionsAllowed(vk.getClientDeviceActionsAllowed());
                converter.setClientDeviceNumberOfActionsAllowed(vk.getClientDeviceNumberOfActionsAllowed());
                converter.setBluetoothName(vk.getBluetoothName());
                converter.setEcuMessageVersion(vk.getEcuMessageVersion());
                converter.setFlagClientDevicePublicKeyOnline(vk.isFlagClientDevicePublicKeyOnline());
                converter.setSerialNumber(vk.getSerialNumber());
                converter.setSharedDeviceId(vk.getSharedDeviceId());
                // Stores the module type through toString, so the entity keeps text.
                // getSharedDeviceModuleType must return a non-null value here or this line throws.
                converter.setSharedDeviceModuleType(vk.getSharedDeviceModuleType().toString());
                converter.setSharedDevicePublicKey(vk.getSharedDevicePublicKey());
                // Dates are converted only when set. toDate keeps the same instant, and an absent
                // date leaves the entity field null.
                if (vk.getValidityEndDate() != null) {
                    converter.setValidityEndDate(vk.getValidityEndDate().toDate());
                }
                if (vk.getValidityStartDate() != null) {
                    converter.setValidityStartDate(vk.getValidityStartDate().toDate());
                }
                if (vk.getIntervalEndDate() != null) {
                    converter.setIntervalEndDate(vk.getIntervalEndDate().toDate());
                }
                if (vk.getIntervalStartDate() != null) {
                    converter.setIntervalStartDate(vk.getIntervalStartDate().toDate());
                }
                converter.setSignatureMiddleware(vk.getSignatureMiddleware());
                converter.setVirtualKeyVersion(vk.getVirtualKeyVersion());
                // A null slot id is stored as -1, so the entity never holds null here; an input
                // slot of 3 stays 3.
                converter.setSlotId(vk.getSlotId() != null ? vk.getSlotId() : Integer.valueOf(-1));
                converter.setServiceUUID(vk.getServiceUUID());
                converter.setDeviceFilterKey(vk.getDeviceFilterKey());
            }

            if (converter != null) {
                converters.add(converter);
            }
        }

        return converters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VirtualKeyEntityMapper> CREATOR = new Creator<VirtualKeyEntityMapper>() {
        @Override
        public VirtualKeyEntityMapper createFromParcel(Parcel in) {
            return new VirtualKeyEntityMapper(in);
        }

        @Override
        public VirtualKeyEntityMapper[] newArray(int size) {
            return new VirtualKeyEntityMapper[size];
        }
    };
}
