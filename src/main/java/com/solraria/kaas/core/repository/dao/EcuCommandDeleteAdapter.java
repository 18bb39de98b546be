/*
 * Binds an EcuCommandEntity's two fields to a Room statement that deletes the ecu_command row
 * matching both columns. In SQL, NULL = NULL is never true, so an entity with a null field matches
 * no row.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

final class EcuCommandDeleteAdapter extends EntityDeletionOrUpdateAdapter<EcuCommandEntity> {
    EcuCommandDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `ecu_command` WHERE `shared_device_id` = ? AND `encoded_command` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, EcuCommandEntity entity) {
        // Null checks are needed because bindString rejects null.
        if (entity.getFirst() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.getFirst());
        }
        if (entity.getSecond() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getSecond());
        }
    }
}
