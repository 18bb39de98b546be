/*
 * Supplies the reusable statement that removes every row from ecu_message, with nothing to bind.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class EcuMessageDeleteAllStatement extends SharedSQLiteStatement {
  EcuMessageDeleteAllStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM ecu_message";
  }
}
