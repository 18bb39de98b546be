/*
 * Converts storage-side VirtualKeyEntity records into VirtualKeyPrivate objects, the reverse
 * direction of VirtualKeyEntityMapper. toVirtualKeys applies toVirtualKey to each element and
 * drops the nulls it returns. Dates are wrapped from java.util.Date into Joda DateTime. The
 * Parcelable support carries no fields.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class VirtualKeyEntityDataMapper implements Parcelable {

    public VirtualKeyEntityDataMapper() {
    }

    /**
     * Preserves input order and skips null entries, so an empty or all-null collection yields an
     * empty list; a null collection throws NullPointerException.
     */
    public List<VirtualKeyPrivate> toVirtualKeys(Collection<VirtualKeyEntity> data) {
        List<VirtualKeyPrivate> virtualKeys = new ArrayList<>();
        for (VirtualKeyEntity entity : data) {
            VirtualKeyPrivate virtualKey = toVirtualKey(entity);
            if (virtualKey != null) {
                virtualKeys.add(virtualKey);
            }
        }

        return virtualKeys;
    }

    /**
     * Returns null for a null entity. Otherwise it copies fields one by one, converting only the
     * four dates.
     */
    public VirtualKeyPrivate toVirtualKey(VirtualKeyEntity entity) {
        VirtualKeyPrivate virtualKey = null;
        if (entity != null) {
            virtualKey = new VirtualKeyPrivate();
            virtualKey.setId(entity.getId());
            virtualKey.setClientDeviceActionsAllowed(entity.getClientDeviceActionsAllowed());
            virtualKey.setClientDeviceNumberOfActionsAllowed(entity.getClientDeviceNumberOfActionsAllowed());
            virtualKey.setBluetoothName(entity.getBluetoothName());
            virtualKey.setEcuMessageVersion(entity.getEcuMessageVersion());
            virtualKey.setFlagClientDevicePublicKeyOnline(entity.isFlagClientDevicePublicKeyOnline());
            virtualKey.setSerialNumber(entity.getSerialNumber());
            virtualKey.setSharedDeviceId(entity.getSharedDeviceId());
            virtualKey.setSharedDeviceModuleType(entity.getSharedDeviceModuleType());
            virtualKey.setSharedDevicePublicKey(entity.getSharedDevicePublicKey());
            // Each date is converted only when present. A null Date therefore leaves the target's
            // date unset instead of reaching the Joda DateTime constructor, which treats null as
            // the current time.
            if (entity.getValidityEndDate() != null) {
                virtualKey.setValidityEndDate(new DateTime(entity.getValidityEndDate()));
            }
            if (entity.getValidityStartDate() != null) {
                virtualKey.setValidityStartDate(new DateTime(entity.getValidityStartDate()));
            }
            if (entity.getIntervalEndDate() != null) {
                virtualKey.setIntervalEndDate(new DateTime(entity.getIntervalEndDate()));
            }
            if (entity.getIntervalStartDate() != null) {
                virtualKey.setIntervalStartDate(new DateTime(entity.getIntervalStartDate()));
            }
            virtualKey.setSignatureMiddleware(entity.getSignatureMiddleware());
            virtualKey.setVirtualKeyVersion(entity.getVirtualKeyVersion());
            // Passed through unchanged, so a slot id stored as -1 by VirtualKeyEntityMapper comes
            // back as -1, not null.
            virtualKey.setSlotId(entity.getSlotId());
            virtualKey.setDeviceFilterKey(entity.getDeviceFilterKey());
            virtualKey.setServiceUUID(entity.getServiceUUID());
        }

        return virtualKey;
    }

    protected VirtualKeyEntityDataMapper(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VirtualKeyEntityDataMapper> CREATOR
            = new Creator<VirtualKeyEntityDataMapper>() {
        @Override
        public VirtualKeyEntityDataMapper createFromParcel(Parcel in) {
            return new VirtualKeyEntityDataMapper(in);
        }

        @Override
        public VirtualKeyEntityDataMapper[] newArray(int size) {
            return new VirtualKeyEntityDataMapper[size];
        }
    };
}
