/*
 * Binds an entity's id into DELETE FROM ecu_message WHERE id = ?, so deletion matches by id alone.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

class EcuMessageDeleteAdapter extends EntityDeletionOrUpdateAdapter<EcuMessageEntity> {
  EcuMessageDeleteAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `ecu_message` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, EcuMessageEntity value) {
    // All other fields are ignored, so an entity with id 5 removes row 5 whatever message is
    // stored there.
    stmt.bindLong(1, value.getId());
  }
}
