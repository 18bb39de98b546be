/*
 * Implements the ECU message DAO on a Room database. Writes go through an insertion adapter, a
 * deletion adapter and a shared delete-all statement, all built once in the constructor, and each
 * call runs in its own transaction. Reads return RxJava Flowables that re-run a pooled query and
 * map every cursor row into an EcuMessageEntity whenever ecu_message is invalidated.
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

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EcuMessageDaoImpl implements EcuMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EcuMessageEntity> __insertionAdapterOfEcuMessageEntity;

  private final EntityDeletionOrUpdateAdapter<EcuMessageEntity> __deletionAdapterOfEcuMessageEntity;

  /**
   * This compiled statement is reused across calls. Each acquire must be paired with a release so
   * the statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EcuMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEcuMessageEntity = new EcuMessageInsertAdapter(__db);
    this.__deletionAdapterOfEcuMessageEntity = new EcuMessageDeleteAdapter(__db);
    this.__preparedStmtOfDeleteAll = new EcuMessageDeleteAllStatement(__db);
  }

  @Override
  public void insert(EcuMessageEntity... ecuMessages) {
    // Rejects calls made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole varargs batch, so if any row fails, endTransaction rolls
    // back the rows already inserted in this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEcuMessageEntity.insert(ecuMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(EcuMessageEntity... ecuMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each entity by id. An entity whose id matches no row changes nothing, and an empty
      // array deletes nothing.
      __deletionAdapterOfEcuMessageEntity.handleMultiple(ecuMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void getSharedDeviceId() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it returns for reuse even when the delete throws.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<EcuMessageEntity>> observeAll() {
    // The query is acquired once here and reused on every re-run of the callable, so it stays
    // bound for the whole life of the Flowable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ecu_message", 0);
    // Emits the first list on subscription, then a new list each time the tracker reports a change
    // to ecu_message.
    return RxRoom.createFlowable(__db, new String[]{"ecu_message"}, new Callable<List<EcuMessageEntity>>() {
      @Override
      public List<EcuMessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run, and a missing column throws instead
          // of reading from a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfEncodedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_message");
          // Sized to the row count so the list never grows while it is being filled.
          final List<EcuMessageEntity> _result = new ArrayList<EcuMessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EcuMessageEntity _item;
            _item = new EcuMessageEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpSharedDeviceId;
            // getString returns null for a NULL column, and both text columns are nullable.
            _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
            _item.setSharedDeviceId(_tmpSharedDeviceId);
            final long _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            final String _tmpEncodedMessage;
            _tmpEncodedMessage = _cursor.getString(_cursorIndexOfEncodedMessage);
            _item.setEncodedMessage(_tmpEncodedMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the garbage collector finalizes this callable, not
      // when a subscriber unsubscribes.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<EcuMessageEntity>> observeBySharedDeviceId(String sharedDeviceId) {
    // A null argument binds NULL, and shared_device_id = NULL is never true in SQL. As a result,
    // the Flowable emits empty lists, even for rows whose shared_device_id is NULL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ecu_message WHERE shared_device_id = ?", 1);
    int _argIndex = 1;
    if (sharedDeviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sharedDeviceId);
    }
    // Maps rows exactly as observeAll does, but only for the bound device id.
    return RxRoom.createFlowable(__db, new String[]{"ecu_message"}, new Callable<List<EcuMessageEntity>>() {
      @Override
      public List<EcuMessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfEncodedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_message");
          final List<EcuMessageEntity> _result = new ArrayList<EcuMessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EcuMessageEntity _item;
            _item = new EcuMessageEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpSharedDeviceId;
            _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
            _item.setSharedDeviceId(_tmpSharedDeviceId);
            final long _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            final String _tmpEncodedMessage;
            _tmpEncodedMessage = _cursor.getString(_cursorIndexOfEncodedMessage);
            _item.setEncodedMessage(_tmpEncodedMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
