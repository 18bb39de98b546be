/*
 * Sends ECU commands by storing them first and then posting them: incoming commands are mapped,
 * added to the local store, and every stored command is reloaded and posted in one request. The
 * local store is the shared state. It is emptied after a successful post, or when the post fails
 * with EcuCommandNeedToFlushException. After any other failure the store is left as it is, so
 * those commands go out again with the next batch. Every failure of building or posting the
 * request becomes a false result instead of an error.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.local.ClientDeviceLocalSource;
import com.solraria.kaas.core.repository.exception.EcuCommandNeedToFlushException;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;

import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.List;

public final class EcuCommandDataSourceImpl implements EcuCommandDataSource {
    private final ClientDeviceLocalSource localSource;
    private final RestApi api;
    private final EcuCommandPrivateDataMapper mapper;
    private Boolean debugEnabled = false;

    public EcuCommandDataSourceImpl(RestApi restApi, ClientDeviceLocalSource clientDeviceLocalSource, EcuCommandPrivateDataMapper ecuCommandPrivateDataMapper) {
        this.api = restApi;
        this.localSource = clientDeviceLocalSource;
        this.mapper = ecuCommandPrivateDataMapper;
    }

    @Override
    public final Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommandPrivateList) {
        // Nothing runs until the returned Single is subscribed. The mapper, the store write and
        // the network call then happen on subscription, in that order, and an error from the
        // mapper or the store is not turned into false.
        return Single.just(ecuCommandPrivateList)
                .map((Function<List, List>) list -> this.mapper.transform(list))
                .flatMap((Function<List, SingleSource<List>>) list -> this.saveAndLoadEcuCommands(list))
                .flatMap((Function<List, SingleSource<Boolean>>) list -> this.sendPendingEcuCommands(list));
    }

    @Override
    public final void getSharedDeviceId() {
        // Empties the local command store, dropping any commands still waiting to be posted.
        this.localSource.clear();
    }

    private SingleSource sendRequest(EcuCommandJsonRequest request) {
        return this.api.sendEcuCommands(request);
    }

    // Stores the new commands and reloads every pending one
    private SingleSource saveAndLoadEcuCommands(List ecuCommands) {
        // Saving before reloading puts the new commands in the posted list, together with any left
        // over from an earlier failed send.
        this.localSource.saveAll(ecuCommands);
        return this.localSource.observeAll();
    }

    private SingleSource sendPendingEcuCommands(List ecuCommands) {
        // With nothing stored, no request is made and the result is false.
        if (ecuCommands.isEmpty()) {
            return Single.just(Boolean.FALSE);
        }
        return Single.just(ecuCommands)
                .map((Function<List, EcuCommandJsonRequest>) list -> buildRequest(list))
                .flatMap((Function<EcuCommandJsonRequest, SingleSource<Boolean>>) request -> this.sendRequest(request))
                .doOnSuccess((Consumer<Boolean>) k -> this.evictAllEcuCommands(k))
                .onErrorResumeNext((Function<Throwable, SingleSource<Boolean>>) e -> this.handleSendError(e));
    }

    private static EcuCommandJsonRequest buildRequest(List ecuCommandPrivateList) {
        EcuCommandJsonRequest.Builder builder = new EcuCommandJsonRequest.Builder(ecuCommandPrivateList);
        return builder.build();
    }

    /**
     * Called only after the post succeeds. The Boolean is ignored, so the store is emptied even
     * when the emitted value is false.
     */
    private void evictAllEcuCommands(Boolean k) {
        this.localSource.clear();
    }

    private SingleSource handleSendError(Throwable e) {
        if (e instanceof EcuCommandNeedToFlushException) {
            this.localSource.clear();
            if (this.debugEnabled) {
                System.out.println("In the 422 bloc to evictAllEcuCommandsFromLocalDB");
            }
        }
        // Errors other than EcuCommandNeedToFlushException leave the store untouched, so those
        // commands are retried by the next sendEcuCommands call.
        return Single.just(Boolean.FALSE);
    }
}
