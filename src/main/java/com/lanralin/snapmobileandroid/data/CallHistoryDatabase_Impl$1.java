/*
 * Handles the open-time lifecycle of the call history database. It creates and drops the schema,
 * records its identity hash and starts the invalidation tracker when a connection opens. It also
 * checks that the on-disk table matches the CallHistory entity exactly. The version and hashes
 * passed to the superclass let Room decide whether to create, migrate or accept the existing file.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CallHistoryDatabase_Impl$1 extends RoomOpenDelegate {
  public final CallHistoryDatabase_Impl database;

  public CallHistoryDatabase_Impl$1(final CallHistoryDatabase_Impl database) {
    // The schema version must equal the @Database version of 7. The first hash is the one written
    // into room_master_table by createAllTables, so a database file made for a different schema is
    // detected.
    super(7, "18ffba0d88002578d7b461359ab9fb5b", "b97d676ddeb46ca3ebce91306a5d3c8d");
    this.database = database;
  }

  @Override
  public void createAllTables(final SQLiteConnection connection) {
    // The composite primary key (time, number) is what makes INSERT OR REPLACE overwrite an older
    // entry for the same number and time.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `call_history_table` (`isRefreshed` INTEGER NOT NULL, `currentDate` TEXT, `duration` INTEGER NOT NULL, `time` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `number` TEXT NOT NULL, `domain` TEXT NOT NULL, `contact` TEXT, `queueName` TEXT, `byAction` TEXT, `bySub` TEXT, `byDomain` TEXT, `origDomain` TEXT, PRIMARY KEY(`time`, `number`))");
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // INSERT OR REPLACE keeps room_master_table to a single row, and the hash stored there must
    // match the one passed to the superclass.
    SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '18ffba0d88002578d7b461359ab9fb5b')");
  }

  @Override
  public void dropAllTables(final SQLiteConnection connection) {
    // Only call_history_table is dropped. A destructive migration then runs createAllTables again,
    // so all stored rows are lost.
    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `call_history_table`");
  }

  @Override
  public void onCreate(final SQLiteConnection connection) {
  }

  @Override
  public void onOpen(final SQLiteConnection connection) {
    // Starts change tracking on every open. Without it, LiveData from getAll would never refresh.
    database.initInvalidationTracker(connection);
  }

  @Override
  public void onPostMigrate(final SQLiteConnection connection) {
  }

  @Override
  public void onPreMigrate(final SQLiteConnection connection) {
    // Removes full-text-search sync triggers before migrating.
    DBUtil.dropFtsSyncTriggers(connection);
  }

  @Override
  public ValidationResult onValidateSchema(final SQLiteConnection connection) {
    // Each Column records the name, SQL type, whether it is NOT NULL and its primary key position
    // (0 for none). time is position 1 and number is position 2, which match PRIMARY KEY(time,
    // number) in createAllTables.
    final Map<String, TableInfo.Column> _columnsCallHistoryTable = new HashMap<String, TableInfo.Column>(14);
    _columnsCallHistoryTable.put("isRefreshed", new TableInfo.Column("isRefreshed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("currentDate", new TableInfo.Column("currentDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("time", new TableInfo.Column("time", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("number", new TableInfo.Column("number", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("domain", new TableInfo.Column("domain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("contact", new TableInfo.Column("contact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("queueName", new TableInfo.Column("queueName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("byAction", new TableInfo.Column("byAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("bySub", new TableInfo.Column("bySub", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("byDomain", new TableInfo.Column("byDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCallHistoryTable.put("origDomain", new TableInfo.Column("origDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final Set<TableInfo.ForeignKey> _foreignKeysCallHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
    final Set<TableInfo.Index> _indicesCallHistoryTable = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoCallHistoryTable = new TableInfo("call_history_table", _columnsCallHistoryTable, _foreignKeysCallHistoryTable, _indicesCallHistoryTable);
    // Reads the live table's schema so it can be compared with the expected TableInfo.
    final TableInfo _existingCallHistoryTable = TableInfo.Companion.read(connection, "call_history_table");
    // Any difference in columns, types, nullability, keys or indices fails validation. The message
    // shows both the Expected and the Found schema to help find the mismatch.
    if (!_infoCallHistoryTable.equals(_existingCallHistoryTable)) {
      return new ValidationResult(false, "call_history_table(com.lanralin.snapmobileandroid.models.CallHistory).\n"
              + " Expected:\n" + _infoCallHistoryTable + "\n"
              + " Found:\n" + _existingCallHistoryTable);
    }
    return new ValidationResult(true, null);
  }
}
