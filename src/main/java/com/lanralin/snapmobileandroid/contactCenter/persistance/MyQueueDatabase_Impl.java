/*
 * Supplies the concrete database behind MyQueueDatabase. It creates and drops my_queue_table and
 * checks on open that the stored table still has the expected columns. It also tracks changes to
 * the table for LiveData and lazily creates one MyQueueDao_Impl. The open delegate gets version 1
 * and a schema hash that createAllTables also writes into room_master_table.
 */
package com.lanralin.snapmobileandroid.contactCenter.persistance;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class MyQueueDatabase_Impl extends MyQueueDatabase {
  // Cached DAO; volatile so the unlocked first check in getQueueDao sees a fully constructed
  // object.
  public volatile MyQueueDao_Impl queueDao;

  @Override
  public final RoomOpenDelegateMarker createOpenDelegate() {
    // Version 1 matches the @Database version; the first hash string is the same value
    // createAllTables stores in room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "b5545df51310087ca5bba37d5cd22955", "e0b506081a5b79b4de2ea94c1a6429bf") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // Column order and nullability here must agree with MyQueueDao_Impl's insert list and with
        // onValidateSchema: id is the NOT NULL primary key, the text fields may be NULL, and
        // autoLogout and agentsAvailable are NOT NULL integers.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `my_queue_table` (`id` TEXT NOT NULL, `name` TEXT, `domain` TEXT, `description` TEXT, `defaultUser` TEXT, `queueOption` TEXT, `maxTime` TEXT, `waitLimit` TEXT, `lengthLimit` TEXT, `agentRequired` TEXT, `callbackMaxHours` TEXT, `queuedCallCount` TEXT, `agentCount` TEXT, `huntGroupOption` TEXT, `connectTo` TEXT, `runStats` TEXT, `string1st` TEXT, `stringInc` TEXT, `autoLogout` INTEGER NOT NULL, `agentsAvailable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed row id keeps exactly one identity row however many times
        // this runs.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5545df51310087ca5bba37d5cd22955')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Only my_queue_table is dropped; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `my_queue_table`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Hooks the invalidation tracker to the opened connection, which the LiveData from
        // getQueues relies on to learn about writes.
        MyQueueDatabase_Impl.this.internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public ValidationResult onValidateSchema(final SQLiteConnection connection) {
        // Builds the expected shape of my_queue_table as 20 columns keyed by name; each Column
        // gives the name, SQL type, whether it is NOT NULL, and its primary-key position, with id
        // the only column at position 1.
        final HashMap<String, TableInfo.Column> _columnsMyQueueTable = new HashMap<String, TableInfo.Column>(20);
        _columnsMyQueueTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMyQueueTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("defaultUser", new TableInfo.Column("defaultUser", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("queueOption", new TableInfo.Column("queueOption", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("maxTime", new TableInfo.Column("maxTime", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("waitLimit", new TableInfo.Column("waitLimit", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("lengthLimit", new TableInfo.Column("lengthLimit", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("agentRequired", new TableInfo.Column("agentRequired", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("callbackMaxHours", new TableInfo.Column("callbackMaxHours", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("queuedCallCount", new TableInfo.Column("queuedCallCount", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("agentCount", new TableInfo.Column("agentCount", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("huntGroupOption", new TableInfo.Column("huntGroupOption", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("connectTo", new TableInfo.Column("connectTo", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("runStats", new TableInfo.Column("runStats", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("string1st", new TableInfo.Column("string1st", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("stringInc", new TableInfo.Column("stringInc", "TEXT", false, 0, null, 1));
        _columnsMyQueueTable.put("autoLogout", new TableInfo.Column("autoLogout", "INTEGER", true, 0, null, 1));
        _columnsMyQueueTable.put("agentsAvailable", new TableInfo.Column("agentsAvailable", "INTEGER", true, 0, null, 1));
        final Set<TableInfo.ForeignKey> _foreignKeysMyQueueTable = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMyQueueTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyQueueTable = new TableInfo("my_queue_table", _columnsMyQueueTable, _foreignKeysMyQueueTable, _indicesMyQueueTable);
        // Reads the table's actual structure from the open connection and compares it with the
        // expected one. Any difference in columns, foreign keys or indices fails validation with
        // both descriptions in the message; a match returns success.
        final TableInfo _existingMyQueueTable = TableInfo.Companion.read(connection, "my_queue_table");
        if (!_infoMyQueueTable.equals(_existingMyQueueTable)) {
          return new ValidationResult(false, "my_queue_table(com.lanralin.snapmobileandroid.contactCenter.models.MyQueue).\n"
                  + " Expected:\n" + _infoMyQueueTable + "\n"
                  + " Found:\n" + _existingMyQueueTable);
        }
        return new ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observes only my_queue_table, with no shadow tables or views mapped to it.
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "my_queue_table");
  }

  @Override
  public final List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are supplied; the schema has only version 1.
    return new ArrayList<Migration>();
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // MyQueueDao needs no type converters, because its entity's fields are all Strings, a boolean
    // and an int.
    _typeConvertersMap.put(MyQueueDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // After the first call, returns the cached DAO without locking; otherwise creates it under the
  // database's monitor, rechecking inside so concurrent callers share one instance.
  @Override
  public final MyQueueDao getQueueDao() {
    if (queueDao != null) {
      return queueDao;
    } else {
      synchronized(this) {
        if(queueDao == null) {
          queueDao = new MyQueueDao_Impl(this);
        }
        return queueDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Deletes every row from my_queue_table and leaves the table's structure in place.
    performClear(false, "my_queue_table");
  }
}
