/*
 * Maps an EcuMessageEntity onto an insert into ecu_message, binding its four fields in the order
 * of the column list.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

class EcuMessageInsertAdapter extends EntityInsertionAdapter<EcuMessageEntity> {
  EcuMessageInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // OR REPLACE means an entity whose id already exists overwrites that row instead of failing.
    return "INSERT OR REPLACE INTO `ecu_message` (`id`,`shared_device_id`,`serial_number`,`encoded_message`) VALUES (?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, EcuMessageEntity value) {
    stmt.bindLong(1, value.getId());
    // The two text fields bind NULL when unset, which the schema allows. The id and serial number
    // are bound as longs without a null check.
    if (value.getSharedDeviceId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getSharedDeviceId());
    }
    stmt.bindLong(3, value.getSerialNumber());
    if (value.getEncodedMessage() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getEncodedMessage());
    }
  }
}
