/*
 * Turns a GetRtcSyncJsonResponse into an RtcSyncPrivate by chaining two mappers. The response's
 * single ecu_message record goes through EcuMessageMapper.toEntity, then through
 * EcuMessageEntityDataMapper.toPrivateMessage, and the result is wrapped in RtcSyncPrivate. Both
 * mappers are injected once and held in final fields. Parceling writes the two mappers in a fixed
 * order, and the Parcel constructor reads them back in that same order.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;

public class RtcSyncConverter implements Parcelable {

    private final EcuMessageMapper ecuMessageMapper;
    private final EcuMessageEntityDataMapper ecuMessageEntityMapper;

    public RtcSyncConverter(EcuMessageMapper ecuMessageMapper, EcuMessageEntityDataMapper ecuMessageEntityMapper) {
        this.ecuMessageMapper = ecuMessageMapper;
        this.ecuMessageEntityMapper = ecuMessageEntityMapper;
    }

    public RtcSyncPrivate toRtcSync(GetRtcSyncJsonResponse getRtcSyncJsonResponse) {
        RtcSyncPrivate rtcSyncPrivate = null;
        // A null response gives a null result instead of throwing.
        if (getRtcSyncJsonResponse != null) {

            // If the response has no ecu_message, toEntity returns null, and that null entity is
            // passed on to toPrivateMessage as it is.
            EcuMessageEntity entity = ecuMessageMapper.toEntity(getRtcSyncJsonResponse.getEcuMessageJson());
            EcuMessagePrivate privateMessage = ecuMessageEntityMapper.toPrivateMessage(entity);
            rtcSyncPrivate = new RtcSyncPrivate(privateMessage);
        }

        return rtcSyncPrivate;
    }

    protected RtcSyncConverter(Parcel in) {
        // These reads must keep the order of the writes in writeToParcel (mapper first, entity
        // mapper second), or the fields would be filled from the wrong entries.
        ecuMessageMapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
        ecuMessageEntityMapper = in.readParcelable(EcuMessageEntityDataMapper.class.getClassLoader());
    }

    public static final Creator<RtcSyncConverter> CREATOR = new Creator<RtcSyncConverter>() {
        @Override
        public RtcSyncConverter createFromParcel(Parcel in) {
            return new RtcSyncConverter(in);
        }

        @Override
        public RtcSyncConverter[] newArray(int size) {
            return new RtcSyncConverter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ecuMessageMapper, flags);
        dest.writeParcelable(ecuMessageEntityMapper, flags);
    }
}
