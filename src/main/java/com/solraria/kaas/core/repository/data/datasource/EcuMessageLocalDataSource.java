/*
 * Serves ECU messages from the local command store only, with no network calls. The observing
 * methods pass the store's Flowable through unchanged.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.local.EcuCommandLocalSource;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

final class EcuMessageLocalDataSource implements EcuMessageDataSource {
    private final EcuCommandLocalSource localSource;

    EcuMessageLocalDataSource(EcuCommandLocalSource localSource) {
        this.localSource = localSource;
    }

    @Override
    public final Flowable<List<EcuMessageEntity>> observeEcuMessage(String keyId) {
        return this.localSource.findEcuCommands(keyId);
    }

    @Override
    public final Single<List<EcuMessageEntity>> getEcuMessages(List<String> keyIds) {
        // The id list is ignored. The result is the first snapshot of all stored messages, and the
        // Single fails if the stream completes without emitting.
        return this.localSource.observeEcuCommands().firstOrError();
    }

    @Override
    public final Flowable<List<EcuMessageEntity>> observeEcuMessages() {
        return this.localSource.observeEcuCommands();
    }

    @Override
    public final void getSharedDeviceId() {
        this.localSource.getSharedDeviceId();
    }
}
