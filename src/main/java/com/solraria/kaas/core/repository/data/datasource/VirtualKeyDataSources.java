/*
 * Holds the virtual key local store and the REST API so they can travel in an Android Parcel, and
 * builds remote or local virtual key data sources from them. Both kinds get the one local store,
 * so keys the remote source saves or deletes land in the store the local source reads. Parcel
 * fields are written and read in the same order, local store first.
 */
package com.solraria.kaas.core.repository.data.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.net.RestApi;

public class VirtualKeyDataSources implements Parcelable {
    private final VirtualKeyLocalSource localSource;
    private final RestApi api;

    protected VirtualKeyDataSources(Parcel parcel) {
        localSource = (VirtualKeyLocalSource) parcel.readParcelable(VirtualKeyLocalSource.class.getClassLoader());
        api = (RestApi) parcel.readParcelable(RestApi.class.getClassLoader());
    }

    public final static Parcelable.Creator<VirtualKeyDataSources> CREATOR = new Parcelable.Creator<VirtualKeyDataSources>() {
        @Override
        public VirtualKeyDataSources createFromParcel(Parcel parcel) {
            return new VirtualKeyDataSources(parcel);
        }

        @Override
        public VirtualKeyDataSources[] newArray(int i) {
            return new VirtualKeyDataSources[i];
        }
    };

    public VirtualKeyDataSources(VirtualKeyLocalSource localSource, RestApi api) {
        this.localSource = localSource;
        this.api = api;
    }

    /**
     * Returns a new instance on each call. The remote source needs the store too, to cache server
     * results.
     */
    public VirtualKeyDataSource virtualKeyRemote() {
       return new VirtualKeyRemoteDataSource(api, localSource);
    }

    public VirtualKeyDataSource virtualKeyLocal() {
        return new VirtualKeyLocalDataSource(localSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localSource, flags);
        dest.writeParcelable(api, flags);
    }
}
