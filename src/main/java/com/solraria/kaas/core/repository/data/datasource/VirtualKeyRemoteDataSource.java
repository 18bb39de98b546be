/*
 * Talks to the REST API for virtual keys and keeps the local store in step with the server. Create
 * and update save the server's key after success. Revoke deletes the stored keys found under the
 * request's id, then passes the server response on. observeVirtualKeys and getSharedDeviceId zip
 * the server list with the first local snapshot, run mergeVirtualKeys against the store, then read
 * back from the store: the first as a live shared stream, the second as a single snapshot.
 * Lookups, bulk save and clearing are local-only and throw here.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.VirtualKeyLocalSource;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import com.jakewharton.rx.ReplayingShare;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;

public final class VirtualKeyRemoteDataSource implements VirtualKeyDataSource {
    private final RestApi api;
    private final VirtualKeyLocalSource localSource;

    public VirtualKeyRemoteDataSource (RestApi api, VirtualKeyLocalSource localSource) {
        this.api = api;
        this.localSource = localSource;
    }


    @Override
    public final Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest requestPrivate) {
        // doOnSuccess runs the save before the key reaches the subscriber. If saving throws, the
        // Single fails even though the server call succeeded.
        return api.createVirtualKey(requestPrivate).doOnSuccess((Consumer<VirtualKeyEntity>) virtualKeyEntity -> {
            this.localSource.saveVirtualKey(virtualKeyEntity);
        });
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest requestPrivate) {
        // The local cleanup runs only after the server accepts the revoke. A server error skips it
        // and leaves the stored keys untouched.
        return api.revokeVirtualKey(requestPrivate).flatMap((Function<RevokeVirtualKeyJsonResponse, Single<RevokeVirtualKeyJsonResponse>>) (u) -> {
            return this.revokeAndCache(requestPrivate, u);
        });
    }

    @Override
    public final Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest requestPrivate) {
        return api.updateVirtualKey(requestPrivate).doOnSuccess((Consumer<VirtualKeyEntity>) (g) -> {
            this.localSource.saveVirtualKey(g);
        });
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getVirtualKeysById(String id) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<VirtualKeyEntity> getVirtualKey(String id, boolean revoked) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Flowable<List<VirtualKeyEntity>> observeVirtualKeys() {
        Single<List<VirtualKeyEntity>> ecuCommandKeys = this.api.getVirtualKeys();
        Single<List<VirtualKeyEntity>> localVirtualKey = this.localSource.observeVirtualKeys().firstOrError();
        // The merge runs once both the server list and the first local snapshot arrive. If either
        // fails, the stream fails and the merge never touches the store.
        return Single.zip(ecuCommandKeys, localVirtualKey, (remote, local) -> {
            mergeVirtualKeys(remote, local);
            return remote;
        }).toFlowable().flatMap((remote) -> {
            // The merged list is ignored and the result switches to the store's live stream.
            // ReplayingShare then shares that one subscription and hands the latest list to late
            // subscribers.
            return observeVirtualKeysForList(remote);
        }).compose(ReplayingShare.instance());
    }

    @Override
    public final void clearVirtualKeys() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<VirtualKeyEntity>> getSharedDeviceId() {
        Single<List<VirtualKeyEntity>> apiVirtualKeys = this.api.getVirtualKeys();
        Single<List<VirtualKeyEntity>> localVirtualKey = this.localSource.observeVirtualKeys().firstOrError();
        return Single.zip(apiVirtualKeys, localVirtualKey, (remote, local) -> {
            mergeVirtualKeys(remote, local);
            return remote;
        }).flatMap((remote) -> {
            // The merged list is dropped. The result is a new first snapshot of the store, taken
            // after the merge.
            return loadEcuMessagesForKeys(remote);
        });
    }

    private static RevokeVirtualKeyJsonResponse keepResponse(RevokeVirtualKeyJsonResponse response, List virtualKeys) {
        return response;
    }

    // Removes the revoked keys from the local store, then passes the server response on
    private Single<RevokeVirtualKeyJsonResponse> revokeAndCache(RevokeVirtualKeyJsonRequest requestPrivate, RevokeVirtualKeyJsonResponse apiResponse) {
        // Both the lookup by the request's id and the deletion run on the store. The found list
        // only feeds keepResponse, which returns the response unchanged, so the caller gets the
        // server response and never the deleted keys.
        return this.localSource.getVirtualKeys(requestPrivate.getId()).doOnSuccess((Consumer<List>) this.localSource::deleteVirtualKeys).map((Function<List, RevokeVirtualKeyJsonResponse>) (entities) -> {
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
                // A local key counts as matched only if a remote key has the same id and the same
                // online flag. For example, local K with flag true and remote K with flag false
                // leaves K unmatched, so K goes to entityToSave.
                if ((e.getId().equals(localVirtualKey.getId())) && (e.isFlagClientDevicePublicKeyOnline() == localVirtualKey.isFlagClientDevicePublicKeyOnline())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                entityToSave.add(localVirtualKey);
            }
        }

        // Called even when entityToSave is empty, so replaceVirtualKeys always receives the remote
        // list.
        this.localSource.replaceVirtualKeys(entityToSave, remote);
        return remote;
    }

    private Single<List<VirtualKeyEntity>> loadEcuMessagesForKeys(List virtualKeys) {
        return this.localSource.observeVirtualKeys().firstOrError();
    }

    private Publisher<List<VirtualKeyEntity>> observeVirtualKeysForList(List virtualKeys) {
        return this.localSource.observeVirtualKeys();
    }
}
