/*
 * Binds an EcuCommandEntity to an INSERT OR REPLACE into ecu_command.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

final class EcuCommandInsertAdapter extends EntityInsertionAdapter<EcuCommandEntity> {
    EcuCommandInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `ecu_command` (`shared_device_id`,`encoded_command`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, EcuCommandEntity entity) {
        // getFirst fills placeholder 1 (shared_device_id) and getSecond fills placeholder 2
        // (encoded_command). A null field is bound as SQL NULL, because bindString rejects null.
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
