package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import g.a.h_2;
import g.a.x;

import java.util.List;

/**
 * ECU message reads, either for one key or for all keys.
 */
public interface EcuMessageDataSource {
    h_2<List<EcuMessageEntity>> observeEcuMessage(String keyEcuId);
    x<List<EcuMessageEntity>> getEcuMessages(List<String> ids);
    h_2<List<EcuMessageEntity>> observeEcuMessages();
    void getSharedDeviceId();
}
