/*
 * Reads and writes ecu_command rows through a Room database. insert hands entities to the
 * insertion adapter inside a transaction. getAll maps each cursor row to an EcuCommandEntity.
 * getSharedDeviceId runs the shared clear statement inside a transaction. Each method first
 * asserts it is not inside a suspending transaction, and releases its cursor, statement or
 * transaction in a finally block.
 */
package com.solraria.kaas.core.repository.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.ArrayList;
import java.util.List;

public final class EcuCommandDaoImpl implements EcuCommandDao {
    private final RoomDatabase database;

    /**
     * Writes with INSERT OR REPLACE, so a row that conflicts with an existing one replaces it
     * instead of failing.
     */
    private final EntityInsertionAdapter<EcuCommandEntity> insertAdapter;

    private final SharedSQLiteStatement clearQuery;

    public EcuCommandDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EcuCommandInsertAdapter(database);
        new EcuCommandDeleteAdapter(database);
        this.clearQuery = new EcuCommandClearQuery(database);
    }

    @Override
    public final void insert(EcuCommandEntity... ecuCommands) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(ecuCommands);
            // Marking success before endTransaction commits the batch; if any entity throws, this
            // line is skipped and the whole batch rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final List<EcuCommandEntity> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ecu_command", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Indices are looked up by name once, before the loop, and a missing column throws
            // instead of silently reading the wrong field.
            int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
            int _cursorIndexOfEncodedCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_command");
            // Presized to the row count; an empty table yields an empty list, never null.
            List<EcuCommandEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                EcuCommandEntity _item;
                _item = new EcuCommandEntity();
                final String _tmpSharedDeviceId;
                _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
                // The first field holds shared_device_id and the second holds encoded_command, the
                // same pairing the adapters use when binding.
                _item.setFirst(_tmpSharedDeviceId);
                final String _tmpEncodedCommand;
                _tmpEncodedCommand = _cursor.getString(_cursorIndexOfEncodedCommand);
                _item.setSecond(_tmpEncodedCommand);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is closed and the pooled query is
            // returned for reuse.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final void getSharedDeviceId() {
        this.database.assertNotSuspendingTransaction();
        // The statement is shared, so every acquire must be matched by the release in the finally
        // block; otherwise later calls cannot reuse it.
        SupportSQLiteStatement _stmt = this.clearQuery.acquire();
        this.database.beginTransaction();
        try {
            // The deleted-row count is discarded, and an empty table simply deletes nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearQuery.release(_stmt);
        }
    }
}
