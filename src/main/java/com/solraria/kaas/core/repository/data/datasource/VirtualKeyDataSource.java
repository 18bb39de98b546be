package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import g.a.h_2;
import g.a.x;

import java.util.List;

/**
 * Virtual key operations. The remote and local implementations each support only part of this
 * interface; the rest throw UnsupportedOperationException.
 */
public interface VirtualKeyDataSource {
    x<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest requestPrivate);
    x<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest requestPrivate);
    x<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest requestPrivate);
    x<List<VirtualKeyEntity>> getVirtualKeysById(String carId);
    x<VirtualKeyEntity> getVirtualKey(String id, boolean revoked);
    x<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys);
    h_2<List<VirtualKeyEntity>> observeVirtualKeys();
    void clearVirtualKeys();
    /**
     * The remote implementation returns the stored keys after merging with the server list.
     */
    x<List<VirtualKeyEntity>> getSharedDeviceId();
}
