/*
 * Stores and reads EcuCommandEntity rows through the EcuCommandDao of a repository database, and
 * wraps reads in a deferred Single. It is Parcelable without carrying any state: writeToParcel
 * writes nothing, and CREATOR rebuilds an instance with the no-argument constructor, which takes
 * its DAO from RepositoryDatabaseInstance rather than from a passed-in database.
 */
package com.solraria.kaas.core.repository.local;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommandEntity;
import com.solraria.kaas.core.repository.dao.EcuCommandDao;

import io.reactivex.Single;

import java.util.List;

/**
 * Implementation of the {@link ClientDeviceLocalSource}.
 */
public final class ClientDeviceLocalSourceImpl implements ClientDeviceLocalSource {

    private final EcuCommandDao dao;

    /**
     * Reached through CREATOR; gets the database through the RepositoryDatabaseInstance singleton.
     */
    protected ClientDeviceLocalSourceImpl() {
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuCommandDao();
    }

    public ClientDeviceLocalSourceImpl(final RepositoryDatabase database) {
        dao = database.ecuCommandDao();
    }

    @Override
    public Single<List<EcuCommandEntity>> observeAll() {
        // The DAO query runs on each subscription, not here. Under RxJava 2 a null result is
        // delivered as a NullPointerException error.
        return Single.fromCallable(() -> dao.getAll());
    }

    @Override
    public void saveAll(final List<EcuCommandEntity> ecuCommandEntities) {
        // Converts the list to an array for the DAO insert, running immediately on the caller's
        // thread.
        dao.insert(ecuCommandEntities.toArray(new EcuCommandEntity[ecuCommandEntities.size()]));
    }

    @Override
    public void clear() {
        dao.getSharedDeviceId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Nothing to write: a recreated instance reopens the shared repository database.
    }

    public static final Creator<ClientDeviceLocalSourceImpl> CREATOR = new Creator<ClientDeviceLocalSourceImpl>() {
        @Override
        public ClientDeviceLocalSourceImpl createFromParcel(final Parcel source) {
            return new ClientDeviceLocalSourceImpl();
        }

        @Override
        public ClientDeviceLocalSourceImpl[] newArray(final int size) {
            return new ClientDeviceLocalSourceImpl[size];
        }
    };

}
