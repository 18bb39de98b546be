package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import g.a.h_2;
import g.a.x;

import java.util.List;

/**
 * A read-only view of the virtual key local source. Server-side operations throw
 * UnsupportedOperationException, so callers must use the remote source for them.
 */
final class VirtualKeyLocalDataSource implements VirtualKeyDataSource {
    private final VirtualKeyLocalSource localSource;

    VirtualKeyLocalDataSource(VirtualKeyLocalSource localSource) {
        this.localSource = localSource;
    }

    @Override
    public final x<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest requestPrivate) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final x<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest requestPrivate) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final x<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest requestPrivate) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    /**
     * Reads from the local store only; nothing is fetched from the server.
     */
    @Override
    public final x<List<VirtualKeyEntity>> getVirtualKeysById(String id) {
        return this.localSource.getVirtualKeys(id);
    }

    @Override
    public final x<VirtualKeyEntity> getVirtualKey(String id, boolean revoked) {
        return this.localSource.getVirtualKey(id, revoked);
    }

    /**
     * The save runs inside the supplied lambda, not when this method is called. The value produced
     * is the same list that was passed in.
     */
    @Override
    public final x<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys) {
        return x.b(() -> {
            this.cacheAll(virtualKeys);
            return virtualKeys;
        });
    }

    /**
     * This throws here. The remote source implements it.
     */
    @Override
    public final x<List<VirtualKeyEntity>> getSharedDeviceId() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final h_2<List<VirtualKeyEntity>> observeVirtualKeys() {
        return this.localSource.observeVirtualKeys();
    }

    /**
     * Empties the whole virtual key store, not only the keys for one id.
     */
    @Override
    public final void clearVirtualKeys() {
        this.localSource.clear();
    }

    /**
     * Returns its argument unchanged, so the caller keeps the list it saved.
     */
    private List cacheAll(List virtualKeys) {
        this.localSource.saveVirtualKeys(virtualKeys);
        return virtualKeys;
    }
}
