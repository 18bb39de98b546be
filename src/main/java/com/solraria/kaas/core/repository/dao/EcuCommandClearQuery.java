/*
 * Supplies a shared Room statement that deletes every ecu_command row; the DAO acquires it and
 * releases it around each clear.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class EcuCommandClearQuery extends SharedSQLiteStatement {
    EcuCommandClearQuery(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ecu_command";
    }
}
