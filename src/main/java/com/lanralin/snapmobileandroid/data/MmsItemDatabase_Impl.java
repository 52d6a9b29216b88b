/*
 * Implements MmsItemDatabase for its one table, mms_item_table. Room uses the open delegate to
 * create the table on a new file, to validate the live schema against the expected columns on
 * open, and to start change tracking. That tracking feeds the LiveData from
 * MmsItemDao_Impl.getAll. The DAO is built lazily, once per database instance.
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
public final class MmsItemDatabase_Impl extends MmsItemDatabase {
  // Filled lazily by mmsItemDao; volatile for the unlocked fast-path read.
  public volatile MmsItemDao_Impl mmsItemDaoImpl;

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only mms_item_table is tracked, since no shadow or view tables exist.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mms_item_table");
  }

  @Override
  @NonNull
  public RoomOpenDelegateMarker createOpenDelegate() {
    // Schema version 1 pairs with the identity hash written into room_master_table below. The
    // second hash is an alternate value accepted when the stored hash is compared on open.
    final RoomOpenDelegateMarker _openDelegate = new RoomOpenDelegate(1, "d6f3a4138faa95827fb2876bfbf8bc06", "5d77a79337dd0ee703fb899709c27fba") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // content_uri is a TEXT primary key declared NOT NULL; the validation map below must
        // mirror every column type and flag written here.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `mms_item_table` (`content_uri` TEXT NOT NULL, `date_modified` INTEGER NOT NULL, `is_video` INTEGER NOT NULL, `relative_path` TEXT, `name` TEXT, `duration` INTEGER NOT NULL, `size` INTEGER NOT NULL, PRIMARY KEY(`content_uri`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in the fixed row 42 so later opens can check it.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd6f3a4138faa95827fb2876bfbf8bc06')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Used when the schema is rebuilt from scratch; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `mms_item_table`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Without starting the tracker here, inserts and deletes would not make getAll's LiveData
        // reread.
        MmsItemDatabase_Impl.this.internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes any FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // Seven expected columns. For example, content_uri is TEXT, not null, at key position 1,
        // while relative_path and name are the only nullable columns.
        final HashMap<String, TableInfo.Column> _columnsMmsItemTable = new HashMap<String, TableInfo.Column>(7);
        _columnsMmsItemTable.put("content_uri", new TableInfo.Column("content_uri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmsItemTable.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmsItemTable.put("is_video", new TableInfo.Column("is_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmsItemTable.put("relative_path", new TableInfo.Column("relative_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmsItemTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmsItemTable.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMmsItemTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMmsItemTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMmsItemTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMmsItemTable = new TableInfo("mms_item_table", _columnsMmsItemTable, _foreignKeysMmsItemTable, _indicesMmsItemTable);
        // The actual layout is read from SQLite; any difference in type, nullability, key
        // position, foreign keys or indices makes the comparison fail.
        final TableInfo _existingMmsItemTable = TableInfo.Companion.read(connection, "mms_item_table");
        if (!_infoMmsItemTable.equals(_existingMmsItemTable)) {
          // The false result carries both table descriptions, and Room aborts the open with this
          // message.
          return new RoomOpenDelegate.ValidationResult(false, "mms_item_table(com.lanralin.snapmobileandroid.models.MMSItem).\n"
                  + " Expected:\n" + _infoMmsItemTable + "\n"
                  + " Found:\n" + _existingMmsItemTable);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  public List getAutoMigrations(@NonNull final Map _map) {
    // No auto-migrations are declared, so any version above 1 depends on migrations supplied
    // elsewhere.
    final ArrayList<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  @NonNull
  public Set getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migrations exist.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  @NonNull
  public Map getRequiredTypeConverters() {
    // MmsItemDao requires no type converter instances.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MmsItemDao.class, Collections.EMPTY_LIST);
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public MmsItemDao mmsItemDao() {
    // Double-checked locking on this: the fast path skips the lock once the DAO exists, and the
    // locked recheck prevents a second instance.
    if (mmsItemDaoImpl != null) {
      return mmsItemDaoImpl;
    } else {
      synchronized(this) {
        if(mmsItemDaoImpl == null) {
          mmsItemDaoImpl = new MmsItemDao_Impl(this);
        }
        return mmsItemDaoImpl;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Empties mms_item_table; false means no foreign keys are involved.
    performClear(false, "mms_item_table");
  }
}
