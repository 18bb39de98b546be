/*
 * Backs EcuCommandLocalSource with the EcuMessageDao of a repository database. Reads return the
 * DAO's Flowables unchanged, while saves and deletes convert the list to an array and call the DAO
 * directly on the caller's thread. Parcelling keeps no state, and a rebuilt instance takes its DAO
 * from RepositoryDatabaseInstance.
 */
package com.solraria.kaas.core.repository.local;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.dao.EcuMessageDao;

import java.util.List;

/**
 * Implementation of the {@link EcuCommandLocalSource}.
 */
public final class EcuCommandLocalSourceImpl implements EcuCommandLocalSource {

    private final EcuMessageDao dao;

    /**
     * Reached through CREATOR after unparcelling; uses the singleton database, not one passed in.
     */
    protected EcuCommandLocalSourceImpl() {
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuMessageDao();
    }

    /**
     * Used by EcuCommandLocalSourceFactory with the component's cached database.
     */
    public EcuCommandLocalSourceImpl(final RepositoryDatabase database) {
        dao = database.ecuMessageDao();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public io.reactivex.Flowable<List<EcuMessageEntity>> findEcuCommands(final String sharedDeviceId) {
        // Returned as is, so any threading or emission behaviour is the DAO's.
        return dao.observeBySharedDeviceId(sharedDeviceId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveEcuCommands(final List<EcuMessageEntity> ecuCommandEntities) {
        // Runs immediately rather than deferred like the reads. An empty list passes an empty
        // array to the DAO.
        dao.insert(ecuCommandEntities.toArray(new EcuMessageEntity[ecuCommandEntities.size()]));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteEcuCommands(final List<EcuMessageEntity> ecuCommandEntities) {
        dao.delete(ecuCommandEntities.toArray(new EcuMessageEntity[ecuCommandEntities.size()]));
    }

    @Override
    public io.reactivex.Flowable<List<EcuMessageEntity>> observeEcuCommands() {
        return dao.observeAll();
    }

    @Override
    public void getSharedDeviceId() {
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

    public static final Creator<EcuCommandLocalSourceImpl> CREATOR = new Creator<EcuCommandLocalSourceImpl>() {
        @Override
        public EcuCommandLocalSourceImpl createFromParcel(final Parcel source) {
            return new EcuCommandLocalSourceImpl();
        }

        @Override
        public EcuCommandLocalSourceImpl[] newArray(final int size) {
            return new EcuCommandLocalSourceImpl[size];
        }
    };
}
