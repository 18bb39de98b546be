/*
 * Reads ECU messages from the REST API and reconciles them with the local command store. Each read
 * zips the API result with the first local snapshot, then runs mergeEcuMessages, which writes to
 * the store as a side effect. observeEcuMessage then switches to the store's own stream for that
 * key, while getEcuMessages returns the remote list directly. Observing the whole store and the
 * no-argument call are not supported and throw.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.EcuCommandLocalSource;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.net.RestApi;

import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;

public final class EcuMessageRemoteDataSource implements EcuMessageDataSource {
    private final RestApi api;
    private final EcuCommandLocalSource localSource;

    public EcuMessageRemoteDataSource(RestApi restApi, EcuCommandLocalSource localSource) {
        this.api = restApi;
        this.localSource = localSource;
    }

    private Publisher<List<EcuMessageEntity>> loadEcuMessages(String keyId, List ecuMessages) {
        return this.localSource.findEcuCommands(keyId);
    }

    @Override
    public final Flowable<List<EcuMessageEntity>> observeEcuMessage(String keyId) {
        // The merge runs only once both sources have emitted, and an error from either fails the
        // stream. ReplayingShare below lets subscribers share one upstream and replays the latest
        // list to late subscribers.
        return Single.zip(this.api.getEcuMessages(keyId), this.localSource.findEcuCommands(keyId).firstOrError(), (remote, local) -> {
            mergeEcuMessages(remote, local);
            return remote;
        }).toFlowable().flatMap((messages) -> {
            // The merged remote list is dropped here. The result is the store's live stream for
            // keyId, subscribed after the merge writes were issued.
            return loadEcuMessages(keyId, messages);
        }).compose(ReplayingShare.instance());
    }

    @Override
    public final Single<List<EcuMessageEntity>> getEcuMessages(List<String> keyIds) {
        Single<List<EcuMessageEntity>> apiEcuMessages = this.api.getEcuMessages(keyIds);
        Single<List<EcuMessageEntity>> localEcuMessage = this.localSource.observeEcuCommands().firstOrError();
        // Unlike observeEcuMessage, the result is the merged remote list itself, emitted after it
        // has been reconciled with the store.
        return Single.zip(apiEcuMessages, localEcuMessage, (remote, local) -> {
            mergeEcuMessages(remote, local);
            return remote;
        });
    }

    @Override
    public final Flowable<List<EcuMessageEntity>> observeEcuMessages() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final void getSharedDeviceId() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    // Local messages missing from the remote list are saved again, the remote ones are removed locally
    private final List mergeEcuMessages(List remote, List local) {
        // Matching is by id, and each local entry is compared with every remote entry, so the cost
        // grows with local size times remote size. For example, local ids A and B against remote A
        // leaves only B in entityToSave.
        List entityToSave = (List) (new ArrayList());
        Iterator localIterator = local.iterator();

        while (localIterator.hasNext()) {
            EcuMessageEntity localEcuMessage = (EcuMessageEntity) localIterator.next();
            boolean find = false;
            Iterator remoteIterator = remote.iterator();

            while (remoteIterator.hasNext()) {
                EcuMessageEntity remoteEcuMessage = (EcuMessageEntity) remoteIterator.next();
                if (remoteEcuMessage.getId() == localEcuMessage.getId()) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                entityToSave.add(localEcuMessage);
            }
        }

        // The save is skipped when every local message has a remote match.
        if (!entityToSave.isEmpty()) {
            this.localSource.saveEcuCommands(entityToSave);
        }
        if (remote != null) {
            this.localSource.deleteEcuCommands(remote);
        }
        return remote;
    }
}
