package com.solraria.kaas.core.repository.dao;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Base for virtual_key access. The two write helpers below build on the abstract single-table
 * operations.
 */
public abstract class VirtualKeyDao {

    /**
     * Deletes run before updates. A null list skips its step, and an empty list passes an empty
     * array.
     */
    public void replaceVirtualKeys(List<VirtualKeyEntity> deletedVirtualKeys, List<VirtualKeyEntity> updatedVirtualKeys){
        if(deletedVirtualKeys != null){
            delete(deletedVirtualKeys.toArray(new VirtualKeyEntity[deletedVirtualKeys.size()]));
        }
        if(updatedVirtualKeys != null){
            update(updatedVirtualKeys.toArray(new VirtualKeyEntity[updatedVirtualKeys.size()]));
        }
    }

    /**
     * Both arguments are needed because virtual_key's primary key is the pair (id,
     * flag_client_device_public_key_online).
     */
    public abstract VirtualKeyEntity getVirtualKey(String virtualKeyId, boolean flagClientDevicePublicKeyOnline);

    public abstract Flowable<List<VirtualKeyEntity>> observeAll();

    public abstract List<VirtualKeyEntity> findBySharedDeviceId(String sharedDeviceId);

    public abstract void insert(VirtualKeyEntity... virtualKeys);

    public abstract void delete(VirtualKeyEntity... virtualKeys);

    public abstract void update(VirtualKeyEntity... virtualKeys);

    public abstract void deleteAll();
}
