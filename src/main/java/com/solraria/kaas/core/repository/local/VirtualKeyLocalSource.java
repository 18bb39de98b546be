/*
 * Contract for a Parcelable local store of VirtualKeyEntity objects. It offers Single reads, a
 * Flowable of all keys, and save, delete, replace and clear operations.
 */
package com.solraria.kaas.core.repository.local;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Single;

import java.util.List;

/**
 * Public interface contract for managing virtual key data operations.
 */
public interface VirtualKeyLocalSource extends Parcelable {

    Single<List<VirtualKeyEntity>> getVirtualKeys(final String id);

    /**
     * In VirtualKeyLocalSourceImpl the boolean is forwarded as the second DAO lookup argument, and
     * a lookup with no match ends the Single with VirtualKeyNotFoundException.
     */
    Single<VirtualKeyEntity> getVirtualKey(final String id, final boolean withPrivateKey);

    void saveVirtualKey(final VirtualKeyEntity virtualKeyEntity);

    void deleteVirtualKeys(final List<VirtualKeyEntity> virtualKeyList);

    void replaceVirtualKeys(final List<VirtualKeyEntity> oldVirtualKeys, final List<VirtualKeyEntity> virtualKeys);

    io.reactivex.Flowable<List<VirtualKeyEntity>> observeVirtualKeys();

    void saveVirtualKeys(final List<VirtualKeyEntity> virtualKeys);

    void clear();

}
