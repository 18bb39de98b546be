/*
 * Contract for reading ECU message entities: observing those for one key, fetching those for a
 * list of ids once, observing all of them, plus a call that returns nothing.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface EcuMessageDataSource {
    Flowable<List<EcuMessageEntity>> observeEcuMessage(String keyEcuId);
    Single<List<EcuMessageEntity>> getEcuMessages(List<String> ids);
    Flowable<List<EcuMessageEntity>> observeEcuMessages();
    void getSharedDeviceId();
}
