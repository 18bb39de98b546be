/*
 * Maps VirtualKeyEntity objects to and from rows of the virtual_key table through Room. Writes go
 * through adapters built once in the constructor. Insert replaces any conflicting row, while
 * update and delete find their row by both id and the online flag. Each write call runs in its own
 * transaction and commits only if every entity in it succeeds. Reads bind their arguments into
 * pooled queries, find columns by name and rebuild entities field by field, turning millisecond
 * longs back into Dates and 0/1 back into the flag. observeAll re-runs its query whenever
 * virtual_key changes and emits the fresh list.
 */
package com.solraria.kaas.core.repository.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.cache.database.DateConverter;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract VirtualKeyDao. Only replaceVirtualKeys reuses the base class's logic,
 * wrapping it in a transaction; the other methods work on the database directly.
 */
public final class VirtualKeyDaoImpl extends VirtualKeyDao {
  // Date type converter; its conversions are written out inline below.
  private final DateConverter converter = new DateConverter();

  /**
   * Shared by every adapter and query here; all transactions, statement compilation and change
   * notification go through this one instance.
   */
  private final RoomDatabase database;

  /**
   * Reused for every insert call; its bind order must follow the column list in its SQL exactly,
   * position by position.
   */
  private final EntityInsertionAdapter<VirtualKeyEntity> insertionAdapter;

  /**
   * Deletes by the pair of id and flag; see VirtualKeyDeletionAdapter for how its two placeholders
   * are bound.
   */
  private final EntityDeletionOrUpdateAdapter<VirtualKeyEntity> deletionAdapter;

  /**
   * A single reusable DELETE statement; deleteAll must acquire it before use and release it
   * afterwards so the next caller can reuse it.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Rewrites every column of a row selected by id and flag, so it only changes rows that already
   * exist with the same flag value.
   */
  private final EntityDeletionOrUpdateAdapter<VirtualKeyEntity> updateAdapter;

  /**
   * Builds all write adapters up front. Here they only wrap the database; each compiles its SQL
   * when first acquired, so creating the DAO runs no query.
   */
  public VirtualKeyDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<VirtualKeyEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides on a uniqueness constraint is removed and this one
        // written in its place, so insert also acts as an upsert. The 19 placeholders take the 19
        // listed columns in order.
        return "INSERT OR REPLACE INTO `virtual_key` (`id`,`shared_device_id`,`bluetooth_name`,`ecu_message_version`,`vk_version`,`serial_number`,`validity_start_date`,`validity_end_date`,`interval_start_date`,`interval_end_date`,`flag_client_device_public_key_online`,`client_device_actions_allowed`,`client_device_number_of_actions_allowed`,`shared_device_public_key`,`shared_device_module_type`,`signature_middleware`,`service_uuid`,`device_filter_key`,`slotId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeyEntity entity) {
        // Nullable text fields get SQL NULL when null, so bindString only ever receives a non-null
        // value; the same check repeats for each String column below.
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }
        if (entity.getSharedDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getSharedDeviceId());
        }
        if (entity.getBluetoothName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getBluetoothName());
        }
        // These three values go straight to bindLong with no null case, so a zero is stored as 0
        // and never as NULL.
        stmt.bindLong(4, entity.getEcuMessageVersion());
        stmt.bindLong(5, entity.getVirtualKeyVersion());
        stmt.bindLong(6, entity.getSerialNumber());
        // Each Date is stored as its getTime() milliseconds, and null stays NULL. For example, a
        // Date of 1500 ms is written as 1500, and the readers turn 1500 back into new Date(1500),
        // so the round trip is exact to the millisecond.
        final Date _tmpValidityStartDate = entity.getValidityStartDate();
        final Long _tmp;
        _tmp = _tmpValidityStartDate == null ? null : _tmpValidityStartDate.getTime();
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Date _tmpValidityEndDate = entity.getValidityEndDate();
        final Long _tmp_1;
        _tmp_1 = _tmpValidityEndDate == null ? null : _tmpValidityEndDate.getTime();
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Date _tmpIntervalStartDate = entity.getIntervalStartDate();
        final Long _tmp_2;
        _tmp_2 = _tmpIntervalStartDate == null ? null : _tmpIntervalStartDate.getTime();
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Date _tmpIntervalEndDate = entity.getIntervalEndDate();
        final Long _tmp_3;
        _tmp_3 = _tmpIntervalEndDate == null ? null : _tmpIntervalEndDate.getTime();
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final int _tmp_4;
        // The boolean is stored as 1 for true and 0 for false. Every WHERE clause that filters on
        // this column uses the same encoding, so the two must stay in step.
        _tmp_4 = entity.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        if (entity.getClientDeviceActionsAllowed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getClientDeviceActionsAllowed());
        }
        // Bound with no null check, like the counters above.
        stmt.bindLong(13, entity.getClientDeviceNumberOfActionsAllowed());
        if (entity.getSharedDevicePublicKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getSharedDevicePublicKey());
        }
        if (entity.getSharedDeviceModuleType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.getSharedDeviceModuleType());
        }
        if (entity.getSignatureMiddleware() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getSignatureMiddleware());
        }
        if (entity.getServiceUUID() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getServiceUUID());
        }
        if (entity.getDeviceFilterKey() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getDeviceFilterKey());
        }
        // slotId is the only nullable number. Null is written as NULL, otherwise its value is
        // written as a long. The readers check isNull, so NULL comes back as null rather than as a
        // number.
        if (entity.getSlotId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, entity.getSlotId());
        }
      }
    };
    // Matches only on id and flag, so every other field of the entity passed to delete is ignored.
    this.deletionAdapter = new VirtualKeyDeletionAdapter(database);
    this.deleteAllStatement = new DeleteAllStatement(database);
    // Placeholders 1 to 19 set the new column values in insert order, and 20 and 21 select the row
    // using the entity's own id and flag.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VirtualKeyEntity>(database) {
      @Override
      public String createQuery() {
        // OR ABORT turns a constraint violation into an exception. That leaves update's
        // transaction unmarked, so every entity in that call is rolled back. For an entity with id
        // "A" and flag true, only a row with id 'A' and flag 1 is rewritten; a row 'A' with flag 0
        // stays as it is, and the call still succeeds.
        return "UPDATE OR ABORT `virtual_key` SET `id` = ?,`shared_device_id` = ?,`bluetooth_name` = ?,`ecu_message_version` = ?,`vk_version` = ?,`serial_number` = ?,`validity_start_date` = ?,`validity_end_date` = ?,`interval_start_date` = ?,`interval_end_date` = ?,`flag_client_device_public_key_online` = ?,`client_device_actions_allowed` = ?,`client_device_number_of_actions_allowed` = ?,`shared_device_public_key` = ?,`shared_device_module_type` = ?,`signature_middleware` = ?,`service_uuid` = ?,`device_filter_key` = ?,`slotId` = ? WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeyEntity entity) {
        // Positions 1 to 19 are bound exactly as in the insert adapter. A column added to one must
        // be added at the same position in the other and in all three readers.
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }
        if (entity.getSharedDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getSharedDeviceId());
        }
        if (entity.getBluetoothName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getBluetoothName());
        }
        stmt.bindLong(4, entity.getEcuMessageVersion());
        stmt.bindLong(5, entity.getVirtualKeyVersion());
        stmt.bindLong(6, entity.getSerialNumber());
        final Date _tmpValidityStartDate = entity.getValidityStartDate();
        final Long _tmp;
        _tmp = _tmpValidityStartDate == null ? null : _tmpValidityStartDate.getTime();
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Date _tmpValidityEndDate = entity.getValidityEndDate();
        final Long _tmp_1;
        _tmp_1 = _tmpValidityEndDate == null ? null : _tmpValidityEndDate.getTime();
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Date _tmpIntervalStartDate = entity.getIntervalStartDate();
        final Long _tmp_2;
        _tmp_2 = _tmpIntervalStartDate == null ? null : _tmpIntervalStartDate.getTime();
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Date _tmpIntervalEndDate = entity.getIntervalEndDate();
        final Long _tmp_3;
        _tmp_3 = _tmpIntervalEndDate == null ? null : _tmpIntervalEndDate.getTime();
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = entity.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        if (entity.getClientDeviceActionsAllowed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.getClientDeviceActionsAllowed());
        }
        stmt.bindLong(13, entity.getClientDeviceNumberOfActionsAllowed());
        if (entity.getSharedDevicePublicKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getSharedDevicePublicKey());
        }
        if (entity.getSharedDeviceModuleType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.getSharedDeviceModuleType());
        }
        if (entity.getSignatureMiddleware() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getSignatureMiddleware());
        }
        if (entity.getServiceUUID() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getServiceUUID());
        }
        if (entity.getDeviceFilterKey() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getDeviceFilterKey());
        }
        if (entity.getSlotId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, entity.getSlotId());
        }
        // Position 20 is the WHERE id value and comes from the same getter as the SET id at
        // position 1, so an update keeps the row's id as it was. A null id matches no row, because
        // id = NULL is never true in SQL.
        if (entity.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.getId());
        }
        // Position 21 repeats the 1/0 flag for the WHERE clause. Position 11 reads the same
        // getter, so a matched row's flag is also left unchanged.
        final int _tmp_5;
        _tmp_5 = entity.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
      }
    };
  }

  /**
   * Looks up at most one row by id and flag. It returns null when no row matches, including when
   * id is null, since id = NULL is never true.
   */
  @Override
  public VirtualKeyEntity getVirtualKey(String id, boolean flagClientDevicePublicKeyOnline) {
    final String _sql = "SELECT * FROM virtual_key WHERE id = ? AND flag_client_device_public_key_online = ? LIMIT 1";
    // Takes a pooled query object sized for two arguments; the finally block below must release it
    // so the object goes back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    final int _tmp;
    // The flag argument uses the same 1/0 encoding as the writes, so true finds rows stored with
    // 1.
    _tmp = flagClientDevicePublicKeyOnline ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Room's check that rejects this blocking call inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null means there is no
    // cancellation signal. The cursor stays open on the database until it is closed below.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are found by name rather than position, so the order of SELECT * does not matter.
      // A missing column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
      final int _cursorIndexOfBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
      final int _cursorIndexOfEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
      final int _cursorIndexOfVirtualKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
      final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
      final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
      final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
      final int _cursorIndexOfFlagClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
      final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
      final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
      final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
      final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
      final int _cursorIndexOfSignatureMiddleware = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
      final int _cursorIndexOfServiceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
      final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
      final VirtualKeyEntity _result;
      // LIMIT 1 allows at most one row; moveToFirst is false on an empty result, which leads to
      // the null return below.
      if(_cursor.moveToFirst()) {
        _result = new VirtualKeyEntity();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpSharedDeviceId;
        _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
        _result.setSharedDeviceId(_tmpSharedDeviceId);
        final String _tmpBluetoothName;
        _tmpBluetoothName = _cursor.getString(_cursorIndexOfBluetoothName);
        _result.setBluetoothName(_tmpBluetoothName);
        final long _tmpEcuMessageVersion;
        _tmpEcuMessageVersion = _cursor.getLong(_cursorIndexOfEcuMessageVersion);
        _result.setEcuMessageVersion(_tmpEcuMessageVersion);
        final long _tmpVirtualKeyVersion;
        _tmpVirtualKeyVersion = _cursor.getLong(_cursorIndexOfVirtualKeyVersion);
        _result.setVirtualKeyVersion(_tmpVirtualKeyVersion);
        final long _tmpSerialNumber;
        _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
        _result.setSerialNumber(_tmpSerialNumber);
        final Date _tmpValidityStartDate;
        final Long _tmp_1;
        // isNull is checked before getLong so that a NULL date stays null instead of becoming a
        // number and then a Date.
        if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidityStartDate);
        }
        _tmpValidityStartDate = _tmp_1 == null ? null : new Date(_tmp_1);
        _result.setValidityStartDate(_tmpValidityStartDate);
        final Date _tmpValidityEndDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfValidityEndDate);
        }
        _tmpValidityEndDate = _tmp_2 == null ? null : new Date(_tmp_2);
        _result.setValidityEndDate(_tmpValidityEndDate);
        final Date _tmpIntervalStartDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfIntervalStartDate);
        }
        _tmpIntervalStartDate = _tmp_3 == null ? null : new Date(_tmp_3);
        _result.setIntervalStartDate(_tmpIntervalStartDate);
        final Date _tmpIntervalEndDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfIntervalEndDate);
        }
        _tmpIntervalEndDate = _tmp_4 == null ? null : new Date(_tmp_4);
        _result.setIntervalEndDate(_tmpIntervalEndDate);
        final boolean _tmpFlagClientDevicePublicKeyOnline;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFlagClientDevicePublicKeyOnline);
        // Any nonzero stored value reads as true; for example, 2 gives true. The read is therefore
        // looser than the 1/0 the adapters write.
        _tmpFlagClientDevicePublicKeyOnline = _tmp_5 != 0;
        _result.setFlagClientDevicePublicKeyOnline(_tmpFlagClientDevicePublicKeyOnline);
        final String _tmpClientDeviceActionsAllowed;
        _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
        _result.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
        final int _tmpClientDeviceNumberOfActionsAllowed;
        _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
        _result.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
        final String _tmpSharedDevicePublicKey;
        _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
        _result.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
        final String _tmpSharedDeviceModuleType;
        _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
        _result.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
        final String _tmpSignatureMiddleware;
        _tmpSignatureMiddleware = _cursor.getString(_cursorIndexOfSignatureMiddleware);
        _result.setSignatureMiddleware(_tmpSignatureMiddleware);
        final String _tmpServiceUUID;
        _tmpServiceUUID = _cursor.getString(_cursorIndexOfServiceUUID);
        _result.setServiceUUID(_tmpServiceUUID);
        final String _tmpDeviceFilterKey;
        _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
        _result.setDeviceFilterKey(_tmpDeviceFilterKey);
        // The same isNull check as for the dates keeps NULL as a null Integer.
        final Integer _tmpSlotId;
        if (_cursor.isNull(_cursorIndexOfSlotId)) {
          _tmpSlotId = null;
        } else {
          _tmpSlotId = _cursor.getInt(_cursorIndexOfSlotId);
        }
        _result.setSlotId(_tmpSlotId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws: the cursor is closed and the query goes back to
      // its pool, so the query object must not be used after this.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes all given entities in one transaction, so if any insert throws, none of them are kept.
   * An empty argument writes nothing and commits an empty transaction.
   */
  @Override
  public void insert(VirtualKeyEntity... virtualKey) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The adapter binds and executes its shared INSERT OR REPLACE statement once per entity, in
      // array order. A later entity that collides with an earlier one in the same call replaces
      // it.
      insertionAdapter.insert(virtualKey);
      // Marked successful only after every entity was written; endTransaction in finally commits
      // if this line was reached and rolls back otherwise.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns every row whose id column equals the argument, mapped the same way as in
   * getVirtualKey. No match gives an empty list, not null.
   */
  @Override
  public List<VirtualKeyEntity> findBySharedDeviceId(String id) {
    final String _sql = "SELECT * FROM virtual_key WHERE id = ?";
    // A pooled query sized for one argument, released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and the query then matches no row, giving an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
      final int _cursorIndexOfBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
      final int _cursorIndexOfEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
      final int _cursorIndexOfVirtualKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
      final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
      final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
      final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
      final int _cursorIndexOfFlagClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
      final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
      final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
      final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
      final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
      final int _cursorIndexOfSignatureMiddleware = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
      final int _cursorIndexOfServiceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
      final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
      // Presized with getCount so the list does not grow while rows are added.
      final List<VirtualKeyEntity> _result = new ArrayList<VirtualKeyEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once and skips the
      // loop entirely on an empty result.
      while(_cursor.moveToNext()) {
        final VirtualKeyEntity _item;
        _item = new VirtualKeyEntity();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpSharedDeviceId;
        _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
        _item.setSharedDeviceId(_tmpSharedDeviceId);
        final String _tmpBluetoothName;
        _tmpBluetoothName = _cursor.getString(_cursorIndexOfBluetoothName);
        _item.setBluetoothName(_tmpBluetoothName);
        final long _tmpEcuMessageVersion;
        _tmpEcuMessageVersion = _cursor.getLong(_cursorIndexOfEcuMessageVersion);
        _item.setEcuMessageVersion(_tmpEcuMessageVersion);
        final long _tmpVirtualKeyVersion;
        _tmpVirtualKeyVersion = _cursor.getLong(_cursorIndexOfVirtualKeyVersion);
        _item.setVirtualKeyVersion(_tmpVirtualKeyVersion);
        final long _tmpSerialNumber;
        _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
        _item.setSerialNumber(_tmpSerialNumber);
        final Date _tmpValidityStartDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfValidityStartDate);
        }
        _tmpValidityStartDate = _tmp == null ? null : new Date(_tmp);
        _item.setValidityStartDate(_tmpValidityStartDate);
        final Date _tmpValidityEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidityEndDate);
        }
        _tmpValidityEndDate = _tmp_1 == null ? null : new Date(_tmp_1);
        _item.setValidityEndDate(_tmpValidityEndDate);
        final Date _tmpIntervalStartDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfIntervalStartDate);
        }
        _tmpIntervalStartDate = _tmp_2 == null ? null : new Date(_tmp_2);
        _item.setIntervalStartDate(_tmpIntervalStartDate);
        final Date _tmpIntervalEndDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfIntervalEndDate);
        }
        _tmpIntervalEndDate = _tmp_3 == null ? null : new Date(_tmp_3);
        _item.setIntervalEndDate(_tmpIntervalEndDate);
        final boolean _tmpFlagClientDevicePublicKeyOnline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFlagClientDevicePublicKeyOnline);
        _tmpFlagClientDevicePublicKeyOnline = _tmp_4 != 0;
        _item.setFlagClientDevicePublicKeyOnline(_tmpFlagClientDevicePublicKeyOnline);
        final String _tmpClientDeviceActionsAllowed;
        _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
        _item.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
        final int _tmpClientDeviceNumberOfActionsAllowed;
        _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
        _item.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
        final String _tmpSharedDevicePublicKey;
        _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
        _item.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
        final String _tmpSharedDeviceModuleType;
        _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
        _item.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
        final String _tmpSignatureMiddleware;
        _tmpSignatureMiddleware = _cursor.getString(_cursorIndexOfSignatureMiddleware);
        _item.setSignatureMiddleware(_tmpSignatureMiddleware);
        final String _tmpServiceUUID;
        _tmpServiceUUID = _cursor.getString(_cursorIndexOfServiceUUID);
        _item.setServiceUUID(_tmpServiceUUID);
        final String _tmpDeviceFilterKey;
        _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
        _item.setDeviceFilterKey(_tmpDeviceFilterKey);
        final Integer _tmpSlotId;
        if (_cursor.isNull(_cursorIndexOfSlotId)) {
          _tmpSlotId = null;
        } else {
          _tmpSlotId = _cursor.getInt(_cursorIndexOfSlotId);
        }
        _item.setSlotId(_tmpSlotId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the whole table as a list on subscription and again whenever Room reports a change to
   * virtual_key. Each emission is a new list of newly built entity objects.
   */
  @Override
  public Flowable<List<VirtualKeyEntity>> observeAll() {
    final String _sql = "SELECT * FROM virtual_key";
    // Acquired once with no arguments and reused by every re-run of call(). This is why call()
    // only closes its cursor and the release happens in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells Room which table's invalidations trigger a new query and
    // emission.
    return RxRoom.createFlowable(database, new String[]{"virtual_key"}, new Callable<List<VirtualKeyEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<VirtualKeyEntity> call() throws Exception {
        // Each run queries afresh and maps the rows exactly as findBySharedDeviceId does.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
          final int _cursorIndexOfBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
          final int _cursorIndexOfEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
          final int _cursorIndexOfVirtualKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
          final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
          final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
          final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
          final int _cursorIndexOfFlagClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
          final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
          final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
          final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
          final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
          final int _cursorIndexOfSignatureMiddleware = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
          final int _cursorIndexOfServiceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
          final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
          final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
          final List<VirtualKeyEntity> _result = new ArrayList<VirtualKeyEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VirtualKeyEntity _item;
            _item = new VirtualKeyEntity();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpSharedDeviceId;
            _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
            _item.setSharedDeviceId(_tmpSharedDeviceId);
            final String _tmpBluetoothName;
            _tmpBluetoothName = _cursor.getString(_cursorIndexOfBluetoothName);
            _item.setBluetoothName(_tmpBluetoothName);
            final long _tmpEcuMessageVersion;
            _tmpEcuMessageVersion = _cursor.getLong(_cursorIndexOfEcuMessageVersion);
            _item.setEcuMessageVersion(_tmpEcuMessageVersion);
            final long _tmpVirtualKeyVersion;
            _tmpVirtualKeyVersion = _cursor.getLong(_cursorIndexOfVirtualKeyVersion);
            _item.setVirtualKeyVersion(_tmpVirtualKeyVersion);
            final long _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            final Date _tmpValidityStartDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfValidityStartDate);
            }
            _tmpValidityStartDate = _tmp == null ? null : new Date(_tmp);
            _item.setValidityStartDate(_tmpValidityStartDate);
            final Date _tmpValidityEndDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfValidityEndDate);
            }
            _tmpValidityEndDate = _tmp_1 == null ? null : new Date(_tmp_1);
            _item.setValidityEndDate(_tmpValidityEndDate);
            final Date _tmpIntervalStartDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfIntervalStartDate);
            }
            _tmpIntervalStartDate = _tmp_2 == null ? null : new Date(_tmp_2);
            _item.setIntervalStartDate(_tmpIntervalStartDate);
            final Date _tmpIntervalEndDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfIntervalEndDate);
            }
            _tmpIntervalEndDate = _tmp_3 == null ? null : new Date(_tmp_3);
            _item.setIntervalEndDate(_tmpIntervalEndDate);
            final boolean _tmpFlagClientDevicePublicKeyOnline;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfFlagClientDevicePublicKeyOnline);
            _tmpFlagClientDevicePublicKeyOnline = _tmp_4 != 0;
            _item.setFlagClientDevicePublicKeyOnline(_tmpFlagClientDevicePublicKeyOnline);
            final String _tmpClientDeviceActionsAllowed;
            _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
            _item.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
            final int _tmpClientDeviceNumberOfActionsAllowed;
            _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
            _item.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
            final String _tmpSharedDevicePublicKey;
            _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
            _item.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
            final String _tmpSharedDeviceModuleType;
            _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
            _item.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
            final String _tmpSignatureMiddleware;
            _tmpSignatureMiddleware = _cursor.getString(_cursorIndexOfSignatureMiddleware);
            _item.setSignatureMiddleware(_tmpSignatureMiddleware);
            final String _tmpServiceUUID;
            _tmpServiceUUID = _cursor.getString(_cursorIndexOfServiceUUID);
            _item.setServiceUUID(_tmpServiceUUID);
            final String _tmpDeviceFilterKey;
            _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
            _item.setDeviceFilterKey(_tmpDeviceFilterKey);
            final Integer _tmpSlotId;
            if (_cursor.isNull(_cursorIndexOfSlotId)) {
              _tmpSlotId = null;
            } else {
              _tmpSlotId = _cursor.getInt(_cursorIndexOfSlotId);
            }
            _item.setSlotId(_tmpSlotId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must stay acquired for the next re-run.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Removes every virtual_key row in one transaction.
   */
  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction begins; the finally block releases it after the transaction
    // ends, whether or not the delete succeeded.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // The affected-row count is returned but not used. An already empty table deletes zero rows
      // and still commits.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Release hands the statement back so a later deleteAll can reuse it.
      deleteAllStatement.release(_stmt);
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void replaceVirtualKeys(List<VirtualKeyEntity> keys, List<VirtualKeyEntity> otherKeys) {
    // If super.replaceVirtualKeys throws, the transaction ends without being marked successful, so whatever
    // it had written is rolled back.
    database.beginTransaction();
    try {
      super.replaceVirtualKeys(keys, otherKeys);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Rewrites each given entity's row in one transaction. An entity whose id and flag match no row
   * changes nothing and raises no error, while any exception rolls back the rows already updated
   * in this call.
   */
  @Override
  public void update(VirtualKeyEntity... virtualKeyEntities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple binds and runs the UPDATE once per entity. Its total affected-row count is
      // discarded, so callers cannot tell how many rows matched.
      updateAdapter.handleMultiple(virtualKeyEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes each given entity's row by id and flag in one transaction. Unmatched entities are
   * skipped silently, and a failure rolls back the whole call.
   */
  @Override
  public void delete(VirtualKeyEntity... virtualKeyEntities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // As in update, the count of deleted rows returned by handleMultiple is dropped.
      deletionAdapter.handleMultiple(virtualKeyEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
