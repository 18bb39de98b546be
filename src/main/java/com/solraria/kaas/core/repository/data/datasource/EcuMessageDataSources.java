/*
 * Holds an ECU command local store and the REST API so they can travel in an Android Parcel, and
 * hands out either a remote or a local EcuMessageDataSource built on them. Both kinds get the same
 * local store, so what the remote source writes goes to the store the local source reads. The
 * parcel is written and read in the same order: local store first, then API.
 */
package com.solraria.kaas.core.repository.data.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.local.EcuCommandLocalSource;
import com.solraria.kaas.core.repository.net.RestApi;

public class EcuMessageDataSources implements Parcelable {
    private final EcuCommandLocalSource localSource;
    private final RestApi api;

    protected EcuMessageDataSources(Parcel parcel) {
        localSource = (EcuCommandLocalSource) parcel.readParcelable(EcuCommandLocalSource.class.getClassLoader());
        api = (RestApi) parcel.readParcelable(RestApi.class.getClassLoader());
    }

    public static final Creator<EcuMessageDataSources> CREATOR = new Creator<com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources>() {
        @Override
        public com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources createFromParcel(Parcel parcel) {
            return new com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources(parcel);
        }

        @Override
        public com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources[] newArray(int size) {
            return new com.solraria.kaas.core.repository.data.datasource.EcuMessageDataSources[size];
        }
    };

    public EcuMessageDataSources(EcuCommandLocalSource ecuCommandLocalSource, RestApi api) {
        this.localSource = ecuCommandLocalSource;
        this.api = api;
    }

    /**
     * Returns a new instance on every call; nothing is cached here.
     */
    public final EcuMessageDataSource remoteDataSource() {
        return new EcuMessageRemoteDataSource(this.api, this.localSource);
    }

    public EcuMessageDataSource localDataSource() {
        return new EcuMessageLocalDataSource(this.localSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.localSource, flags);
        dest.writeParcelable(this.api, flags);
    }
}
