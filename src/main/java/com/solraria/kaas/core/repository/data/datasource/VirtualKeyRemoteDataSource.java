package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import e.h.a.a_2;

import g.a.h0.f_2;
import g.a.h0.g_2;
import g.a.h_2;
import g.a.x;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import l.c.b_2;

/**
 * Calls the server for virtual key changes and mirrors each result into the local store.
 * Local-only reads throw UnsupportedOperationException.
 */
public final class VirtualKeyRemoteDataSource implements VirtualKeyDataSource {
    private final RestApi api;
    private final VirtualKeyLocalSource localSource;

    public VirtualKeyRemoteDataSource (RestApi api, VirtualKeyLocalSource localSource) {
        this.api = api;
        this.localSource = localSource;
    }


    /**
     * The key returned by the server is also saved in the local store.
     */
    @Override
    public final x<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest requestPrivate) {
        return api.createVirtualKey(requestPrivate).c((f_2<VirtualKeyEntity>) virtualKeyEntity -> {
            this.localSource.saveVirtualKey(virtualKeyEntity);
        });
    }

    /**
     * The local keys are removed only after the server call has produced a response.
     */
    @Override
    public final x<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest requestPrivate) {
        return api.revokeVirtualKey(requestPrivate).a((g_2<RevokeVirtualKeyJsonResponse, x<RevokeVirtualKeyJsonResponse>>) (u) -> {
            return this.revokeAndCache(requestPrivate, u);
        });
    }

    /**
     * The updated key from the server overwrites the local copy.
     */
    @Override
    public final x<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest requestPrivate) {
        return api.updateVirtualKey(requestPrivate).c((f_2<VirtualKeyEntity>) (g) -> {
            this.localSource.saveVirtualKey(g);
        });
    }

    @Override
    public final x<List<VirtualKeyEntity>> getVirtualKeysById(String id) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final x<VirtualKeyEntity> getVirtualKey(String id, boolean revoked) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final x<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    /**
     * The server list and a local snapshot are merged first. Observers then follow the local
     * store, so later local changes reach them too.
     */
    @Override
    public final h_2<List<VirtualKeyEntity>> observeVirtualKeys() {
        x<List<VirtualKeyEntity>> ecuCommandKeys = this.api.getVirtualKeys();
        x<List<VirtualKeyEntity>> localVirtualKey = this.localSource.observeVirtualKeys().e();
        return x.a(ecuCommandKeys, localVirtualKey, (remote, local) -> {
            mergeVirtualKeys(remote, local);
            return remote;
        }).d().c((remote) -> {
            return observeVirtualKeysForList(remote);
        }).a(a_2.a());
    }

    @Override
    public final void clearVirtualKeys() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    /**
     * The same merge as observeVirtualKeys, but a single snapshot of the local store is returned
     * after the replace.
     */
    @Override
    public final x<List<VirtualKeyEntity>> getSharedDeviceId() {
        x<List<VirtualKeyEntity>> apiVirtualKeys = this.api.getVirtualKeys();
        x<List<VirtualKeyEntity>> localVirtualKey = this.localSource.observeVirtualKeys().e();
        return x.a(apiVirtualKeys, localVirtualKey, (remote, local) -> {
            mergeVirtualKeys(remote, local);
            return remote;
        }).a((remote) -> {
            return loadEcuMessagesForKeys(remote);
        });
    }

    /**
     * The list is ignored; the response is returned unchanged.
     */
    private static RevokeVirtualKeyJsonResponse keepResponse(RevokeVirtualKeyJsonResponse response, List virtualKeys) {
        return response;
    }

    // Removes the revoked keys from the local store, then passes the server response on
    private x<RevokeVirtualKeyJsonResponse> revokeAndCache(RevokeVirtualKeyJsonRequest requestPrivate, RevokeVirtualKeyJsonResponse apiResponse) {
        // Every local key under the request id is deleted, not only the revoked one.
        return this.localSource.getVirtualKeys(requestPrivate.getId()).c((f_2<List>) this.localSource::deleteVirtualKeys).e((g_2<List, RevokeVirtualKeyJsonResponse>) (entities) -> {
            keepResponse(apiResponse, entities);
            return apiResponse;
        });
    }

    // Local keys without a matching remote key (same id and online flag) are kept next to the remote ones
    private List mergeVirtualKeys(List remote, List local) {
        List entityToSave = (List) (new ArrayList());
        Iterator localIterator = local.iterator();

        while (localIterator.hasNext()) {
            VirtualKeyEntity localVirtualKey = (VirtualKeyEntity) localIterator.next();
            boolean find = false;
            Iterator remoteIterator = remote.iterator();

            while (remoteIterator.hasNext()) {
                VirtualKeyEntity e = (VirtualKeyEntity) remoteIterator.next();
                // Remote ids must not be null. A key whose online flag differs counts as
                // unmatched. For example, with local A(online), B(offline) and remote A(online),
                // B(online), only B(offline) ends up in entityToSave.
                if ((e.getId().equals(localVirtualKey.getId())) && (e.isFlagClientDevicePublicKeyOnline() == localVirtualKey.isFlagClientDevicePublicKeyOnline())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                entityToSave.add(localVirtualKey);
            }
        }

        // Both lists go to the store together, so the store receives the server keys along with
        // the unmatched local ones.
        this.localSource.replaceVirtualKeys(entityToSave, remote);
        return remote;
    }

    /**
     * The argument is ignored, and the result is the virtual keys read from the local store.
     */
    private x<List<VirtualKeyEntity>> loadEcuMessagesForKeys(List virtualKeys) {
        return this.localSource.observeVirtualKeys().e();
    }

    /**
     * The argument is ignored; the result follows the whole local store.
     */
    private b_2<List<VirtualKeyEntity>> observeVirtualKeysForList(List virtualKeys) {
        return this.localSource.observeVirtualKeys();
    }
}
