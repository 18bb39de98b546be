package com.solraria.kaas.core.repository.local;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import g.a.x;

import java.util.List;

/**
 * Public interface contract for managing virtual key data operations.
 */
public interface VirtualKeyLocalSource extends Parcelable {

    x<List<VirtualKeyEntity>> getVirtualKeys(final String id);

    /**
     * The implementation passes withPrivateKey unchanged as the DAO's second lookup argument.
     */
    x<VirtualKeyEntity> getVirtualKey(final String id, final boolean withPrivateKey);

    void saveVirtualKey(final VirtualKeyEntity virtualKeyEntity);

    void deleteVirtualKeys(final List<VirtualKeyEntity> virtualKeyList);

    void replaceVirtualKeys(final List<VirtualKeyEntity> oldVirtualKeys, final List<VirtualKeyEntity> virtualKeys);

    /**
     * The implementation returns the DAO stream directly, without wrapping it in x.
     */
    g.a.h_2<List<VirtualKeyEntity>> observeVirtualKeys();

    void saveVirtualKeys(final List<VirtualKeyEntity> virtualKeys);

    void clear();

}
