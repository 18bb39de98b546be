package com.solraria.kaas.core.repository.dao;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.List;

/**
 * Reads, inserts and clears rows of the ecu_command table.
 */
public interface EcuCommandDao {
    void insert(EcuCommandEntity... ecuCommandEntities);

    /**
     * Returns every stored row; an empty table gives an empty list.
     */
    List<EcuCommandEntity> getAll();

    // Deletes every row of the ecu_command table.
    void getSharedDeviceId();
}
