/*
 * Holds the REST API, the local client-device store and the mapper so they can travel in an
 * Android Parcel, and builds an EcuCommandDataSourceImpl from them on demand. The parcel
 * constructor reads the three values in the order writeToParcel writes them: API, local source,
 * mapper. Changing one order without the other would read values into the wrong fields.
 */
package com.solraria.kaas.core.repository.data.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.local.ClientDeviceLocalSource;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

public class EcuCommandDataSources implements Parcelable {
    private final RestApi api;

    private final ClientDeviceLocalSource localSource;

    private final EcuCommandPrivateDataMapper mapper;

    protected EcuCommandDataSources(Parcel parcel) {
        this.api = parcel.readParcelable(RestApi.class.getClassLoader());
        this.localSource = parcel.readParcelable(ClientDeviceLocalSource.class.getClassLoader());
        this.mapper = parcel.readParcelable(EcuCommandPrivateDataMapper.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances from a parcel. newArray only allocates an empty array
     * of the given size.
     */
    public static final Parcelable.Creator<EcuCommandDataSources> CREATOR = new Parcelable.Creator<EcuCommandDataSources>() {
        @Override
        public EcuCommandDataSources createFromParcel(Parcel source) {
            return new com.solraria.kaas.core.repository.data.datasource.EcuCommandDataSources(source);
        }

        @Override
        public EcuCommandDataSources[] newArray(int size) {
            return new com.solraria.kaas.core.repository.data.datasource.EcuCommandDataSources[size];
        }
    };

    public EcuCommandDataSources(RestApi restApi, ClientDeviceLocalSource clientDeviceLocalSource, EcuCommandPrivateDataMapper ecuCommandPrivateDataMapper) {
        this.api = restApi;
        this.localSource = clientDeviceLocalSource;
        this.mapper = ecuCommandPrivateDataMapper;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each call creates a new data source, but all of them share the same three held objects.
     */
    public final EcuCommandDataSource createEcuCommandDataSource() {
        return new EcuCommandDataSourceImpl(this.api, this.localSource, this.mapper);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.api, flags);
        parcel.writeParcelable(this.localSource, flags);
        parcel.writeParcelable(this.mapper, flags);
    }
}
