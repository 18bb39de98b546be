/*
 * Declares the abstract Room database that exposes three DAO accessors and holds two schema
 * migrations, one from version 7 to 8 and one from 8 to 9.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.solraria.kaas.core.repository.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.dao.VirtualKeyDao;

public abstract class RepositoryDatabase extends RoomDatabase {

    public abstract VirtualKeyDao virtualKeyDao();
    public abstract EcuMessageDao ecuMessageDao();
    public abstract EcuCommandDao ecuCommandDao();

    /**
     * Rebuilds ecu_message by renaming it aside, creating the new table, copying the four listed
     * columns across and dropping the old copy. Any other column in the old table is lost. The new
     * columns match what the schema check in RepositoryDatabase_Impl expects for this table.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ecu_message RENAME TO temp_ecu_message");
            database.execSQL("CREATE TABLE ecu_message(id INTEGER PRIMARY KEY NOT NULL, shared_device_id TEXT, serial_number INTEGER NOT NULL, encoded_message TEXT)");
            database.execSQL("INSERT INTO ecu_message(id, shared_device_id, serial_number, encoded_message) SELECT id, shared_device_id, serial_number, encoded_message FROM temp_ecu_message");
            database.execSQL("DROP TABLE temp_ecu_message");
        }
    };

    /**
     * Adds two nullable INTEGER columns to virtual_key, and rows already stored get NULL in both;
     * no data is copied or moved.
     */
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_start_date INTEGER");
            database.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_end_date INTEGER");
        }
    };

}
