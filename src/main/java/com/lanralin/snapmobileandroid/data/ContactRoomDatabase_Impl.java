/*
 * Implements ContactRoomDatabase on Room's open-delegate API for two tables, contact_table and
 * server_contact_table. When the database file is opened, Room calls the delegate from
 * createOpenDelegate in stages. createAllTables runs on a new file and dropAllTables runs when the
 * schema is rebuilt from scratch. onValidateSchema compares the live schema with the expected
 * column maps, and onOpen starts change tracking. The InvalidationTracker built here watches both
 * tables, so observable queries rerun after writes to them. The two DAOs are created lazily, once
 * per database instance, and each receives this database to run its statements.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactRoomDatabase_Impl extends ContactRoomDatabase {
  // Filled lazily by getContactDao; volatile so the unlocked null check there sees a fully
  // constructed DAO published by another thread.
  public volatile ContactDao_Impl contactDaoImpl;

  // Same lazy, volatile publication as contactDaoImpl, filled by getServerContactDao.
  public volatile ServerContactDao_Impl serverContactDaoImpl;

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because neither table has an FTS shadow table or a view built on it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to any table not named here never notify observers, so a new entity table must be
    // added to this list.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact_table","server_contact_table");
  }

  @Override
  @NonNull
  public RoomOpenDelegateMarker createOpenDelegate() {
    // Version 21 and the first hash identify this schema, and createAllTables stores that same
    // hash in room_master_table. On later opens Room compares the stored value with this one, and
    // with the second hash as an accepted alternate, to detect a schema that changed without a
    // version bump.
    final RoomOpenDelegateMarker _openDelegate = new RoomOpenDelegate(21, "d63a41900aad6241f676e265b2785c40", "6d852d7fbe9d31a662f1b9b8a5d5f75b") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Column order and NOT NULL flags here must agree with the column map in onValidateSchema, or validation
        // fails on a freshly created database.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `contact_table` (`first_name` TEXT NOT NULL, `last_name` TEXT NOT NULL, `work_number` TEXT NOT NULL, `home_number` TEXT NOT NULL, `cell_number` TEXT NOT NULL, `id` INTEGER NOT NULL, `starred` INTEGER NOT NULL, `company_name` TEXT, `company_title` TEXT, `work_address` TEXT, `home_address` TEXT, `website` TEXT, `email` TEXT, `custom_numbers` TEXT NOT NULL, `extension` TEXT, `isContactUpdated` INTEGER NOT NULL, `presenceString` TEXT, `presence` INTEGER NOT NULL, `tags` TEXT, `chatAvailable` INTEGER NOT NULL, `callHistoryFormattedNumber` TEXT, PRIMARY KEY(`id`))");
        // Here id is TEXT, unlike the INTEGER id of contact_table, and extension is NOT NULL here
        // while it is nullable there; the second map in onValidateSchema mirrors these
        // differences.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `server_contact_table` (`first_name` TEXT NOT NULL, `last_name` TEXT NOT NULL, `work_number` TEXT NOT NULL, `home_number` TEXT NOT NULL, `cell_number` TEXT NOT NULL, `extension` TEXT NOT NULL, `tags` TEXT, `starred` INTEGER NOT NULL, `emails` TEXT, `statusMessage` TEXT, `id` TEXT NOT NULL, `customNumbers` TEXT, `isContactUpdated` INTEGER NOT NULL, `presenceString` TEXT, `presence` INTEGER NOT NULL, `chatAvailable` INTEGER NOT NULL, `callHistoryFormattedNumber` TEXT, PRIMARY KEY(`id`))");
        // room_master_table holds one row, fixed at id 42, whose identity_hash is checked on every
        // later open; INSERT OR REPLACE keeps it a single row if this runs again.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd63a41900aad6241f676e265b2785c40')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the entity tables are dropped; room_master_table stays and is rewritten the next
        // time createAllTables runs.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `contact_table`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `server_contact_table`");
      }

      // No work beyond createAllTables happens on first creation.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts the invalidation tracker on this connection; without it, writes to the two tables
        // would not reach LiveData or other observers.
        ContactRoomDatabase_Impl.this.internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Clears any FTS sync triggers before migration steps alter tables.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // Expected columns of contact_table, sized for its 21 columns. The Column arguments are
        // name, SQL type, not-null flag, primary-key position (0 means not in the key) and default
        // value. For example, id is INTEGER, not null, at key position 1 as the sole key column.
        final HashMap<String, TableInfo.Column> _columnsContactTable = new HashMap<String, TableInfo.Column>(21);
        _columnsContactTable.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("last_name", new TableInfo.Column("last_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("work_number", new TableInfo.Column("work_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("home_number", new TableInfo.Column("home_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("cell_number", new TableInfo.Column("cell_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("starred", new TableInfo.Column("starred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("company_name", new TableInfo.Column("company_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("company_title", new TableInfo.Column("company_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("work_address", new TableInfo.Column("work_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("home_address", new TableInfo.Column("home_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("website", new TableInfo.Column("website", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("custom_numbers", new TableInfo.Column("custom_numbers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("isContactUpdated", new TableInfo.Column("isContactUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("presenceString", new TableInfo.Column("presenceString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("presence", new TableInfo.Column("presence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("chatAvailable", new TableInfo.Column("chatAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactTable.put("callHistoryFormattedNumber", new TableInfo.Column("callHistoryFormattedNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactTable = new TableInfo("contact_table", _columnsContactTable, _foreignKeysContactTable, _indicesContactTable);
        final TableInfo _existingContactTable = TableInfo.Companion.read(connection, "contact_table");
        // A mismatch returns false with the entity class and both table dumps, and Room aborts
        // opening the database with that message; the server table is then not checked at all.
        if (!_infoContactTable.equals(_existingContactTable)) {
          return new RoomOpenDelegate.ValidationResult(false, "contact_table(com.lanralin.snapmobileandroid.models.PhoneContact).\n"
                  + " Expected:\n" + _infoContactTable + "\n"
                  + " Found:\n" + _existingContactTable);
        }
        // server_contact_table expects 17 columns; its id at key position 1 is TEXT, not INTEGER.
        final HashMap<String, TableInfo.Column> _columnsServerContactTable = new HashMap<String, TableInfo.Column>(17);
        _columnsServerContactTable.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("last_name", new TableInfo.Column("last_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("work_number", new TableInfo.Column("work_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("home_number", new TableInfo.Column("home_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("cell_number", new TableInfo.Column("cell_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("extension", new TableInfo.Column("extension", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("starred", new TableInfo.Column("starred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("emails", new TableInfo.Column("emails", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("statusMessage", new TableInfo.Column("statusMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("customNumbers", new TableInfo.Column("customNumbers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("isContactUpdated", new TableInfo.Column("isContactUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("presenceString", new TableInfo.Column("presenceString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("presence", new TableInfo.Column("presence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("chatAvailable", new TableInfo.Column("chatAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerContactTable.put("callHistoryFormattedNumber", new TableInfo.Column("callHistoryFormattedNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServerContactTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServerContactTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServerContactTable = new TableInfo("server_contact_table", _columnsServerContactTable, _foreignKeysServerContactTable, _indicesServerContactTable);
        final TableInfo _existingServerContactTable = TableInfo.Companion.read(connection, "server_contact_table");
        if (!_infoServerContactTable.equals(_existingServerContactTable)) {
          return new RoomOpenDelegate.ValidationResult(false, "server_contact_table(com.lanralin.snapmobileandroid.models.ServerContact).\n"
                  + " Expected:\n" + _infoServerContactTable + "\n"
                  + " Found:\n" + _existingServerContactTable);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  public List getAutoMigrations(@NonNull final Map _map) {
    // No automatic migrations are declared, so moving past version 21 relies on migrations or
    // fallback supplied to the builder.
    final ArrayList<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  @NonNull
  public Set getRequiredAutoMigrationSpecs() {
    // Empty, matching the absence of auto-migrations.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  @NonNull
  public Map getRequiredTypeConverters() {
    // Maps each DAO to the converter classes it needs supplied at build time. Both lists are
    // empty, and ServerContactDao_Impl calls the static Converters methods directly.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContactDao.class, Collections.EMPTY_LIST);
    _typeConvertersMap.put(ServerContactDao.class, Collections.EMPTY_LIST);
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public ContactDao getContactDao() {
    // Double-checked lazy creation: the first read avoids locking once the DAO exists, and the
    // second check under the lock stops two threads from both constructing one.
    if (contactDaoImpl != null) {
      return contactDaoImpl;
    } else {
      synchronized(this) {
        if(contactDaoImpl == null) {
          contactDaoImpl = new ContactDao_Impl(this);
        }
        return contactDaoImpl;
      }
    }
  }

  @Override
  @NonNull
  public ServerContactDao getServerContactDao() {
    // Same pattern as getContactDao; both methods lock on this database, so they contend with each
    // other only while first creating their DAO.
    if (serverContactDaoImpl != null) {
      return serverContactDaoImpl;
    } else {
      synchronized(this) {
        if(serverContactDaoImpl == null) {
          serverContactDaoImpl = new ServerContactDao_Impl(this);
        }
        return serverContactDaoImpl;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Deletes all rows from both tables; false states that no foreign keys are involved, agreeing
    // with the empty foreign-key sets validated above.
    performClear(false, "contact_table", "server_contact_table");
  }
}
