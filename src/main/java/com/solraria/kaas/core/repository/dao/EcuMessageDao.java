/*
 * Declares ECU message operations: observable reads of every message or of one device's messages,
 * plus batch insert and delete.
 */
package com.solraria.kaas.core.repository.dao;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuMessageDao {

    Flowable<List<EcuMessageEntity>> observeAll();

    Flowable<List<EcuMessageEntity>> observeBySharedDeviceId(String sharedDeviceId);

    void insert(EcuMessageEntity... ecuMessages);

    void delete(EcuMessageEntity... ecuMessages);

    /** Deletes every stored ECU message. */
    void getSharedDeviceId();
}
