/*
 * Wraps the REST API so it can be carried in an Android Parcel, and builds remote RTC sync data
 * sources on it. Only the API is written to and read from the parcel.
 */
package com.solraria.kaas.core.repository.data.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;

public class RtcSyncDataSources implements Parcelable {
    private final RestApi api;

    protected RtcSyncDataSources(Parcel parcel) {
        this.api = (RestApi) parcel.readParcelable(RestApi.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances from a parcel.
     */
    public static final Creator<RtcSyncDataSources> CREATOR = new Creator<RtcSyncDataSources>() {
        @Override
        public com.solraria.kaas.core.repository.data.datasource.RtcSyncDataSources createFromParcel(Parcel source) {
            return new RtcSyncDataSources(source);
        }

        @Override
        public com.solraria.kaas.core.repository.data.datasource.RtcSyncDataSources[] newArray(int size) {
            return new RtcSyncDataSources[size];
        }
    };

    public RtcSyncDataSources(RestApi api) {
        this.api = api;
    }

    /**
     * Returns a new RtcSyncRemoteDataSource on each call, and every one shares the held API.
     */
    public final RtcSyncDataSource createRtcSyncDataSource() {
        return new RtcSyncRemoteDataSource(this.api);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.api, flags);
    }
}
