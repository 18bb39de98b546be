/*
 * Holds the reusable statement that deletes every virtual_key row; deleteAll acquires it, runs it
 * in a transaction, then releases it.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllStatement extends SharedSQLiteStatement {
    DeleteAllStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query;
        _query = "DELETE FROM virtual_key";
        return _query;
    }
}
