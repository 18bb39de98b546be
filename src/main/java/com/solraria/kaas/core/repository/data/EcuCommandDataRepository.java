/*
 * Sends lists of ECU commands through a data source obtained from EcuCommandDataSources, and the
 * repository can be written to and rebuilt from an Android Parcel. Its only state is the sources
 * object. That object is parceled as a nested Parcelable and read back with its own class loader,
 * so the parceling constructor and writeToParcel must stay in step.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.datasource.EcuCommandDataSources;

import io.reactivex.Single;

import java.util.List;

@Keep
public class EcuCommandDataRepository implements EcuCommandRepository {

    /**
     * The platform uses this creator to rebuild the repository. It routes to the protected Parcel
     * constructor and allocates typed arrays for bulk unparceling.
     */
    public static final Parcelable.Creator<EcuCommandDataRepository> CREATOR = new Parcelable.Creator<EcuCommandDataRepository>() {
        @Override
        public EcuCommandDataRepository createFromParcel(Parcel in) {
            return new EcuCommandDataRepository(in);
        }

        @Override
        public EcuCommandDataRepository[] newArray(int size) {
            return new EcuCommandDataRepository[size];
        }
    };

    private final EcuCommandDataSources ecuCommandDataStoreFactory;

    protected EcuCommandDataRepository(Parcel in) {
        // This read must mirror the single writeParcelable in writeToParcel, and the class loader
        // lets the nested type be resolved.
        this.ecuCommandDataStoreFactory = in.readParcelable(EcuCommandDataSources.class.getClassLoader());
    }

    public EcuCommandDataRepository(EcuCommandDataSources ecuCommandDataStoreFactory) {
        this.ecuCommandDataStoreFactory = ecuCommandDataStoreFactory;
    }

    @Override
    public Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands) {
        // A data source is requested from the factory on each call, and its Single is returned
        // unchanged.
        return ecuCommandDataStoreFactory.createEcuCommandDataSource().sendEcuCommands(ecuCommands);
    }

    @Override
    public void evictAll() {
        ecuCommandDataStoreFactory.createEcuCommandDataSource().getSharedDeviceId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ecuCommandDataStoreFactory, flags);
    }
}
