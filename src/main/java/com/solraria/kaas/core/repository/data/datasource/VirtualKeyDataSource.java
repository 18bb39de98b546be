/*
 * Contract for virtual keys, shared by a remote and a local implementation. Create, revoke and
 * update go through the server, while lookups, saving, observing and clearing work on stored keys.
 * Each implementation supports only part of the contract and throws UnsupportedOperationException
 * for the rest, so callers must pick the right source for each call.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VirtualKeyDataSource {
    Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest requestPrivate);
    Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest requestPrivate);
    Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest requestPrivate);
    Single<List<VirtualKeyEntity>> getVirtualKeysById(String carId);
    Single<VirtualKeyEntity> getVirtualKey(String id, boolean revoked);
    Single<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys);
    Flowable<List<VirtualKeyEntity>> observeVirtualKeys();
    void clearVirtualKeys();
    Single<List<VirtualKeyEntity>> getSharedDeviceId();
}
