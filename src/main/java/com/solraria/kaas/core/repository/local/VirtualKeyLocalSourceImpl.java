/*
 * Persists VirtualKeyEntity objects through the VirtualKeyDao of a repository database. Reads are
 * wrapped in Single.fromCallable, so the DAO query runs on subscription, and a missing single key
 * becomes a VirtualKeyNotFoundException error. Single and batch saves both go through
 * upsertVirtualKey, which updates when the DAO returns a stored entity and otherwise inserts;
 * deletes, replacement and clearing go straight to the DAO. Parcelling carries no state, and
 * CREATOR rebuilds an instance over the RepositoryDatabaseInstance database.
 */
package com.solraria.kaas.core.repository.local;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;
import com.solraria.kaas.core.repository.dao.VirtualKeyDao;

import io.reactivex.Single;

import java.util.List;

/**
 * Implementation of the {@link VirtualKeyLocalSource}.
 */
public final class VirtualKeyLocalSourceImpl implements VirtualKeyLocalSource {

    private final VirtualKeyDao dao;

    protected VirtualKeyLocalSourceImpl() {
        dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().virtualKeyDao();
    }

    public VirtualKeyLocalSourceImpl(final RepositoryDatabase database) {
        dao = database.virtualKeyDao();
    }

    /**
     * Null counts as not set. Null and -1 give false; 0 and 5 give true.
     */
    private static boolean isNonNegative(final Integer value) {
        return value != null && value >= 0;
    }

    private VirtualKeyEntity findVirtualKey(final String id, final boolean supportFlag) {
        final VirtualKeyEntity virtualKey = dao.getVirtualKey(id, supportFlag);
        if (virtualKey == null) {
            // Thrown inside fromCallable, so subscribers receive it through onError; it is not
            // thrown to the caller of getVirtualKey.
            throw new VirtualKeyNotFoundException("No virtual key found");
        }
        return virtualKey;
    }

    private List<VirtualKeyEntity> queryVirtualKeys(final String id) {
        return dao.findBySharedDeviceId(id);
    }

    // Keeps a stored slot id when the incoming entity carries none.
    private void upsertVirtualKey(final VirtualKeyEntity virtualKeyEntity) {
        // Looks up a stored entity by the incoming id and flag value. When none comes back, the
        // entity is inserted instead of updated.
        final VirtualKeyEntity existing = dao.getVirtualKey(virtualKeyEntity.getId(),
                virtualKeyEntity.isFlagClientDevicePublicKeyOnline());
        if (existing != null) {
            // For example, an incoming slot of null or -1 with a stored slot of 3 is updated with
            // slot 3, and an incoming 5 keeps 5. If the stored slot is also unset, the incoming
            // value stays. The passed entity itself is modified.
            if (!isNonNegative(virtualKeyEntity.getSlotId()) && isNonNegative(existing.getSlotId())) {
                virtualKeyEntity.setSlotId(existing.getSlotId());
            }
            dao.update(virtualKeyEntity);
        } else {
            dao.insert(virtualKeyEntity);
        }
    }

    @Override
    public Single<List<VirtualKeyEntity>> getVirtualKeys(final String id) {
        return Single.fromCallable(() -> queryVirtualKeys(id));
    }

    @Override
    public Single<VirtualKeyEntity> getVirtualKey(final String id, final boolean withPrivateKey) {
        return Single.fromCallable(() -> findVirtualKey(id, withPrivateKey));
    }

    @Override
    public void saveVirtualKey(final VirtualKeyEntity virtualKeyEntity) {
        upsertVirtualKey(virtualKeyEntity);
    }

    @Override
    public void deleteVirtualKeys(final List<VirtualKeyEntity> virtualKeyList) {
        dao.delete(virtualKeyList.toArray(new VirtualKeyEntity[virtualKeyList.size()]));
    }

    @Override
    public void replaceVirtualKeys(final List<VirtualKeyEntity> oldVirtualKeys, final List<VirtualKeyEntity> virtualKeys) {
        // Forwards both lists unchanged. Unlike the save paths, this one skips the slot id merge.
        dao.replaceVirtualKeys(oldVirtualKeys, virtualKeys);
    }

    @Override
    public io.reactivex.Flowable<List<VirtualKeyEntity>> observeVirtualKeys() {
        return dao.observeAll();
    }

    @Override
    public void saveVirtualKeys(final List<VirtualKeyEntity> virtualKeys) {
        // Upserts each entry in list order with separate DAO calls. An empty list does nothing.
        for (final VirtualKeyEntity virtualKey : virtualKeys.toArray(new VirtualKeyEntity[virtualKeys.size()])) {
            upsertVirtualKey(virtualKey);
        }
    }

    @Override
    public void clear() {
        dao.deleteAll();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Nothing to write: a recreated instance reopens the shared repository database.
    }

    public static final Creator<VirtualKeyLocalSourceImpl> CREATOR = new Creator<VirtualKeyLocalSourceImpl>() {
        @Override
        public VirtualKeyLocalSourceImpl createFromParcel(final Parcel source) {
            return new VirtualKeyLocalSourceImpl();
        }

        @Override
        public VirtualKeyLocalSourceImpl[] newArray(final int size) {
            return new VirtualKeyLocalSourceImpl[size];
        }
    };
}
