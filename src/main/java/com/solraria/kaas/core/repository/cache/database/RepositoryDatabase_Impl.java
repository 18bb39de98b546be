/*
 * Implements the abstract Room database for schema version 10 over three tables: ecu_message,
 * virtual_key and ecu_command. createOpenHelper gives Room a delegate that creates, drops, opens
 * and validates these tables, then wraps it in an open helper built by the configured factory.
 * Opening stores the database handle and starts the invalidation tracker, which watches the same
 * three tables so that observable queries re-run after writes. Each DAO accessor builds its DAO
 * lazily on the first call and passes this database to it, so every DAO shares this database's
 * transactions and tracker.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solraria.kaas.core.repository.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.dao.EcuCommandDaoImpl;
import com.solraria.kaas.core.repository.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.dao.EcuMessageDaoImpl;
import com.solraria.kaas.core.repository.dao.VirtualKeyDao;
import com.solraria.kaas.core.repository.dao.VirtualKeyDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RepositoryDatabase_Impl extends RepositoryDatabase {
  // The three DAO fields start null and are set once, under the lock in their accessor. volatile
  // lets the unlocked first check in each accessor see a fully constructed object.
  private volatile EcuMessageDao _ecuMessageDao;

  private volatile VirtualKeyDao _virtualKeyDao;

  private volatile EcuCommandDao _ecuCommandDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 10 is the schema version this code expects. Room compares it with the stored version
    // to decide whether to create tables, run migrations such as those in RepositoryDatabase, or,
    // where allowed, drop and recreate everything.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each create a no-op for a table that is already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ecu_message` (`id` INTEGER NOT NULL, `shared_device_id` TEXT, `serial_number` INTEGER NOT NULL, `encoded_message` TEXT, PRIMARY KEY(`id`))");
        // The primary key is the pair (id, flag_client_device_public_key_online), so one id can
        // appear in two rows, once for each flag value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `virtual_key` (`id` TEXT NOT NULL, `shared_device_id` TEXT, `bluetooth_name` TEXT, `ecu_message_version` INTEGER NOT NULL, `vk_version` INTEGER NOT NULL, `serial_number` INTEGER NOT NULL, `validity_start_date` INTEGER, `validity_end_date` INTEGER, `interval_start_date` INTEGER, `interval_end_date` INTEGER, `flag_client_device_public_key_online` INTEGER NOT NULL, `client_device_actions_allowed` TEXT, `client_device_number_of_actions_allowed` INTEGER NOT NULL, `shared_device_public_key` TEXT, `shared_device_module_type` TEXT, `signature_middleware` TEXT, `service_uuid` TEXT, `device_filter_key` TEXT, `slotId` INTEGER, PRIMARY KEY(`id`, `flag_client_device_public_key_online`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ecu_command` (`shared_device_id` TEXT NOT NULL, `encoded_command` TEXT NOT NULL, PRIMARY KEY(`shared_device_id`, `encoded_command`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table holds a single row, id 42, with the identity hash. On later opens
        // RoomOpenHelper checks the stored hash against the hash passed to its constructor, and a
        // mismatch means the stored schema differs from this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f40b9e3de457443eb15aa069ef76a852')");
      }

      // Runs when Room recreates the database instead of migrating it: it drops the three tables,
      // then reports the destructive migration to each registered callback.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ecu_message`");
        _db.execSQL("DROP TABLE IF EXISTS `virtual_key`");
        _db.execSQL("DROP TABLE IF EXISTS `ecu_command`");
        // The null check covers the case where no callback list is set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Only forwards to the callbacks, because the tables themselves are created in
      // createAllTables.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the handle before starting the invalidation tracker, so later calls through this
      // database use the opened connection. Callbacks run last.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        RepositoryDatabase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing needs to happen before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      // Removes FTS sync triggers after a migration, although none of the three tables declared
      // here is an FTS table.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds in
      // the file. The first mismatch returns an invalid result that names the entity and gives the
      // expected and found text, and later tables are not checked. In each Column, the fourth
      // argument is the column's position in the primary key, with 0 meaning it is not a key
      // column.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsEcuMessage = new HashMap<String, TableInfo.Column>(4);
        // Position 1 makes id the only key column of ecu_message.
        _columnsEcuMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEcuMessage.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", false, 0, null, 1));
        _columnsEcuMessage.put("serial_number", new TableInfo.Column("serial_number", "INTEGER", true, 0, null, 1));
        _columnsEcuMessage.put("encoded_message", new TableInfo.Column("encoded_message", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEcuMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEcuMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEcuMessage = new TableInfo("ecu_message", _columnsEcuMessage, _foreignKeysEcuMessage, _indicesEcuMessage);
        final TableInfo _existingEcuMessage = TableInfo.read(_db, "ecu_message");
        // The stored table must match in its columns, foreign keys and indices, and the last two
        // are empty here.
        if (! _infoEcuMessage.equals(_existingEcuMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "ecu_message(com.solraria.kaas.core.repository.entity.EcuMessageEntity).\n"
                  + " Expected:\n" + _infoEcuMessage + "\n"
                  + " Found:\n" + _existingEcuMessage);
        }
        // Capacity 19 is one slot for each column listed below.
        final HashMap<String, TableInfo.Column> _columnsVirtualKey = new HashMap<String, TableInfo.Column>(19);
        _columnsVirtualKey.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVirtualKey.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("bluetooth_name", new TableInfo.Column("bluetooth_name", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("ecu_message_version", new TableInfo.Column("ecu_message_version", "INTEGER", true, 0, null, 1));
        _columnsVirtualKey.put("vk_version", new TableInfo.Column("vk_version", "INTEGER", true, 0, null, 1));
        _columnsVirtualKey.put("serial_number", new TableInfo.Column("serial_number", "INTEGER", true, 0, null, 1));
        _columnsVirtualKey.put("validity_start_date", new TableInfo.Column("validity_start_date", "INTEGER", false, 0, null, 1));
        _columnsVirtualKey.put("validity_end_date", new TableInfo.Column("validity_end_date", "INTEGER", false, 0, null, 1));
        _columnsVirtualKey.put("interval_start_date", new TableInfo.Column("interval_start_date", "INTEGER", false, 0, null, 1));
        _columnsVirtualKey.put("interval_end_date", new TableInfo.Column("interval_end_date", "INTEGER", false, 0, null, 1));
        // Position 2 places this flag second in the composite key after id, matching PRIMARY
        // KEY(id, flag_client_device_public_key_online) in createAllTables.
        _columnsVirtualKey.put("flag_client_device_public_key_online", new TableInfo.Column("flag_client_device_public_key_online", "INTEGER", true, 2, null, 1));
        _columnsVirtualKey.put("client_device_actions_allowed", new TableInfo.Column("client_device_actions_allowed", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("client_device_number_of_actions_allowed", new TableInfo.Column("client_device_number_of_actions_allowed", "INTEGER", true, 0, null, 1));
        _columnsVirtualKey.put("shared_device_public_key", new TableInfo.Column("shared_device_public_key", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("shared_device_module_type", new TableInfo.Column("shared_device_module_type", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("signature_middleware", new TableInfo.Column("signature_middleware", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("service_uuid", new TableInfo.Column("service_uuid", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("device_filter_key", new TableInfo.Column("device_filter_key", "TEXT", false, 0, null, 1));
        _columnsVirtualKey.put("slotId", new TableInfo.Column("slotId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVirtualKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVirtualKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVirtualKey = new TableInfo("virtual_key", _columnsVirtualKey, _foreignKeysVirtualKey, _indicesVirtualKey);
        final TableInfo _existingVirtualKey = TableInfo.read(_db, "virtual_key");
        if (! _infoVirtualKey.equals(_existingVirtualKey)) {
          return new RoomOpenHelper.ValidationResult(false, "virtual_key(com.solraria.kaas.core.repository.entity.VirtualKeyEntity).\n"
                  + " Expected:\n" + _infoVirtualKey + "\n"
                  + " Found:\n" + _existingVirtualKey);
        }
        final HashMap<String, TableInfo.Column> _columnsEcuCommand = new HashMap<String, TableInfo.Column>(2);
        // Both columns are in the key, so the same encoded command can be stored once for each
        // device id.
        _columnsEcuCommand.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", true, 1, null, 1));
        _columnsEcuCommand.put("encoded_command", new TableInfo.Column("encoded_command", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEcuCommand = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEcuCommand = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEcuCommand = new TableInfo("ecu_command", _columnsEcuCommand, _foreignKeysEcuCommand, _indicesEcuCommand);
        final TableInfo _existingEcuCommand = TableInfo.read(_db, "ecu_command");
        if (! _infoEcuCommand.equals(_existingEcuCommand)) {
          return new RoomOpenHelper.ValidationResult(false, "ecu_command(com.solraria.kaas.core.repository.entity.EcuCommandEntity).\n"
                  + " Expected:\n" + _infoEcuCommand + "\n"
                  + " Found:\n" + _existingEcuCommand);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f40b9e3de457443eb15aa069ef76a852", "2b6a521dc29ff247da6a9cc40241a171");
    // Puts the context, the database name and the delegate-backed callback into a helper
    // configuration, and the factory from the Room configuration creates the concrete helper.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration
        .builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // Both maps are empty because no shadow tables or views exist. Observable queries register by
  // table name, for example the Flowables in EcuMessageDaoImpl register on ecu_message, and they
  // re-run when the tracker sees that table change.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ecu_message","virtual_key","ecu_command");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls back the whole transaction, so the three tables are emptied together or not at all.
      // The schema itself is left unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ecu_message`");
      _db.execSQL("DELETE FROM `virtual_key`");
      _db.execSQL("DELETE FROM `ecu_command`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  // Uses double-checked locking. The fast path returns the cached DAO without locking. Otherwise,
  // the lock on this database ensures only one instance is built, even when two threads race on
  // first use.
  @Override
  public EcuMessageDao ecuMessageDao() {
    if (_ecuMessageDao != null) {
      return _ecuMessageDao;
    } else {
      synchronized(this) {
        if(_ecuMessageDao == null) {
          _ecuMessageDao = new EcuMessageDaoImpl(this);
        }
        return _ecuMessageDao;
      }
    }
  }

  // Uses the same lazy, single-instance pattern as ecuMessageDao.
  @Override
  public EcuCommandDao ecuCommandDao() {
    if (_ecuCommandDao != null) {
      return _ecuCommandDao;
    } else {
      synchronized(this) {
        if(_ecuCommandDao == null) {
          _ecuCommandDao = new EcuCommandDaoImpl(this);
        }
        return _ecuCommandDao;
      }
    }
  }

  // Uses the same lazy, single-instance pattern as ecuMessageDao.
  @Override
  public VirtualKeyDao virtualKeyDao() {
    if (_virtualKeyDao != null) {
      return _virtualKeyDao;
    } else {
      synchronized(this) {
        if(_virtualKeyDao == null) {
          _virtualKeyDao = new VirtualKeyDaoImpl(this);
        }
        return _virtualKeyDao;
      }
    }
  }
}
