/*
 * Serves virtual keys from the local store only. Reads and observing pass the store's results
 * through, saving wraps the store write in a Single, and clearing empties the store. The
 * server-backed operations (create, revoke, update) and getSharedDeviceId throw
 * UnsupportedOperationException at call time instead of returning a failing Single.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

final class VirtualKeyLocalDataSource implements VirtualKeyDataSource {
    private final VirtualKeyLocalSource localSource;

    VirtualKeyLocalDataSource(VirtualKeyLocalSource localSource) {
        this.localSource = localSource;
    }

    @Override
    public final Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest requestPrivate) {
        // Throws during the call itself, before any Single exists, so an onError handler
        // downstream never sees it.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest requestPrivate) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest requestPrivate) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getVirtualKeysById(String id) {
        return this.localSource.getVirtualKeys(id);
    }

    @Override
    public final Single<VirtualKeyEntity> getVirtualKey(String id, boolean revoked) {
        return this.localSource.getVirtualKey(id, revoked);
    }

    @Override
    public final Single<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys) {
        // fromCallable defers the write until subscription and runs it again on every
        // subscription. An exception from the store becomes an error of the Single, and on success
        // the same list passed in is emitted.
        return Single.fromCallable(() -> {
            this.cacheAll(virtualKeys);
            return virtualKeys;
        });
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getSharedDeviceId() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Flowable<List<VirtualKeyEntity>> observeVirtualKeys() {
        return this.localSource.observeVirtualKeys();
    }

    @Override
    public final void clearVirtualKeys() {
        // Runs as soon as it is called, not deferred, since no Rx type is involved.
        this.localSource.clear();
    }

    private List cacheAll(List virtualKeys) {
        this.localSource.saveVirtualKeys(virtualKeys);
        return virtualKeys;
    }
}
