/*
 * Defines the single table `video_meeting_table` for the video database, and checks it against an
 * expected shape each time the database opens. `createAllTables` builds the table and writes the
 * identity hash into row 42 of `room_master_table`, and Room later compares that stored hash with
 * the one passed to the constructor. `onValidateSchema` builds the expected columns, keys and
 * indices, and compares them with what the connection actually holds. `onOpen` hands the
 * connection back to the owning database so it can start invalidation tracking, and `onPreMigrate`
 * runs before any migration.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import androidx.annotation.NonNull;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Package-private; the only construction shown is in `VideoDatabase_Impl.createOpenDelegate`,
 * which passes itself in.
 */
class VideoDatabaseOpenDelegate extends RoomOpenDelegate {
  public VideoDatabaseOpenDelegate(@NonNull final VideoDatabase_Impl db) {
    // Version 1 and the first hash must match the value written into room_master_table by createAllTables(); if
    // the schema changes, the hash must change with it or validation fails on open.
    super(1, "d92c2c143fb33330c17ff6f2c303b8f8", "8341c0b4f67533f557c45f80438bd838");
    // The database is kept so that `onOpen` can reach its invalidation-tracker set-up, which it
    // cannot do from outside the package.
    this.database = db;
  }

  public final VideoDatabase_Impl database;

  @Override
  public final void createAllTables(@NonNull final SQLiteConnection connection) {
    // Column list and types must stay identical to the map built in onValidateSchema(); any mismatch makes the
    // table fail validation after creation.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `video_meeting_table` (`start` INTEGER NOT NULL, `startInstance` INTEGER NOT NULL, `capacity` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `attendeeCount` INTEGER NOT NULL, `hideViewersList` INTEGER NOT NULL, `allowPublicWithId` INTEGER NOT NULL, `enableChat` INTEGER NOT NULL, `passwordRequired` INTEGER NOT NULL, `isRoom` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `enableChatHistory` INTEGER NOT NULL, `recordEnabled` INTEGER NOT NULL, `icsSequence` INTEGER NOT NULL, `waitForHost` INTEGER NOT NULL, `enableQa` INTEGER NOT NULL, `hostsCanEdit` INTEGER NOT NULL, `id` TEXT NOT NULL, `domain` TEXT, `timeZone` TEXT, `layout` TEXT, `status` TEXT, `chatSessionId` TEXT, `instanceId` TEXT, `icsUuid` TEXT, `instanceIdStart` TEXT, `description` TEXT, `videoShare` TEXT, `updateTimestamp` TEXT, `name` TEXT, `user` TEXT, `rrule` TEXT, `presenter` TEXT, `presentationTransferredBy` TEXT, `audioShare` TEXT, `registrationId` TEXT, `startLocal` TEXT, `dialInNumbers` TEXT, `type` TEXT, `hostname` TEXT, `password` TEXT, `lockAllowed` TEXT, PRIMARY KEY(`id`))");
    // `room_master_table` holds the identity hash that Room reads back on later opens to decide
    // whether the stored schema matches.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // `INSERT OR REPLACE` on the fixed id 42 keeps exactly one row. Running table creation again
    // overwrites the hash instead of adding a second row.
    SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd92c2c143fb33330c17ff6f2c303b8f8')");
  }

  @Override
  public final void dropAllTables(@NonNull final SQLiteConnection connection) {
    // Only the meeting table is dropped and `room_master_table` is left in place. A following
    // `createAllTables` then overwrites its single row.
    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `video_meeting_table`");
  }

  /**
   * Nothing is seeded on first creation; the empty table is what `createAllTables` leaves behind.
   */
  @Override
  public final void onCreate(@NonNull final SQLiteConnection connection) {
  }

  @Override
  public final void onOpen(@NonNull final SQLiteConnection connection) {
    final int _version =   VideoDatabase_Impl.schemaVersion;
    // Tracker set-up needs a live connection, so it happens here on each open, through the
    // package-level bridge on the database.
    database.initInvalidationTracker(connection);
  }

  /**
   * No clean-up is needed after a migration. The FTS triggers dropped in `onPreMigrate` concern no
   * table declared here.
   */
  @Override
  public final void onPostMigrate(@NonNull final SQLiteConnection connection) {
  }

  @Override
  public final void onPreMigrate(@NonNull final SQLiteConnection connection) {
    // Runs before migration: drops the FTS sync triggers so the schema change is not blocked.
    DBUtil.dropFtsSyncTriggers(connection);
  }

  @Override
  @NonNull
  public final RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
    // Expected shape of the table; 42 entries, one per column created in createAllTables().
    final HashMap<String, TableInfo.Column> _columnsVideoMeetingTable = new HashMap<String, TableInfo.Column>(42);
    // The arguments are the name, the declared type, the not-null flag, the primary-key position
    // (0 means not part of the key), the default value (null means none) and the origin. All 17
    // `INTEGER` entries pass `true`, matching their `NOT NULL` declarations.
    _columnsVideoMeetingTable.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("startInstance", new TableInfo.Column("startInstance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("capacity", new TableInfo.Column("capacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("attendeeCount", new TableInfo.Column("attendeeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("hideViewersList", new TableInfo.Column("hideViewersList", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("allowPublicWithId", new TableInfo.Column("allowPublicWithId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("enableChat", new TableInfo.Column("enableChat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("passwordRequired", new TableInfo.Column("passwordRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("isRoom", new TableInfo.Column("isRoom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("lock", new TableInfo.Column("lock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("enableChatHistory", new TableInfo.Column("enableChatHistory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("recordEnabled", new TableInfo.Column("recordEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("icsSequence", new TableInfo.Column("icsSequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("waitForHost", new TableInfo.Column("waitForHost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("enableQa", new TableInfo.Column("enableQa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("hostsCanEdit", new TableInfo.Column("hostsCanEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // `id` alone has key position 1, matching `PRIMARY KEY(\`id\`)`. It is also the only `TEXT`
    // column marked not-null.
    _columnsVideoMeetingTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    // From here to the end the `TEXT` columns pass `false` for not-null, because the `CREATE`
    // statement declares them without `NOT NULL`.
    _columnsVideoMeetingTable.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("layout", new TableInfo.Column("layout", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("chatSessionId", new TableInfo.Column("chatSessionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("instanceId", new TableInfo.Column("instanceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("icsUuid", new TableInfo.Column("icsUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("instanceIdStart", new TableInfo.Column("instanceIdStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("videoShare", new TableInfo.Column("videoShare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("rrule", new TableInfo.Column("rrule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("presenter", new TableInfo.Column("presenter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("presentationTransferredBy", new TableInfo.Column("presentationTransferredBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("audioShare", new TableInfo.Column("audioShare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("registrationId", new TableInfo.Column("registrationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("startLocal", new TableInfo.Column("startLocal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("dialInNumbers", new TableInfo.Column("dialInNumbers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("hostname", new TableInfo.Column("hostname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsVideoMeetingTable.put("lockAllowed", new TableInfo.Column("lockAllowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // An empty set means no foreign keys are expected. A live table that had gained one would no
    // longer compare equal.
    final HashSet<TableInfo.ForeignKey> _foreignKeysVideoMeetingTable = new HashSet<TableInfo.ForeignKey>(0);
    // Likewise, no indices are expected. An index added to the live table by other SQL would make
    // validation fail.
    final HashSet<TableInfo.Index> _indicesVideoMeetingTable = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoVideoMeetingTable = new TableInfo("video_meeting_table", _columnsVideoMeetingTable, _foreignKeysVideoMeetingTable, _indicesVideoMeetingTable);
    // Reads the table's current columns, foreign keys and indices from the open connection, so the
    // comparison reflects the file on disk rather than the declarations above.
    final TableInfo _existingVideoMeetingTable = TableInfo.Companion.read(connection, "video_meeting_table");
    // Equality covers the whole description at once: columns, foreign keys and indices. A
    // difference in one column's type, nullability or key position is enough to fail.
    if (!_infoVideoMeetingTable.equals(_existingVideoMeetingTable)) {
      // Returns invalid, with a message naming the table and the model class and printing both the
      // expected and the found descriptions, so the mismatching column can be read straight from
      // the error.
      return new RoomOpenDelegate.ValidationResult(false, "video_meeting_table(com.lanralin.snapmobileandroid.video.models.VideoMeeting).\n"
              + " Expected:\n" + _infoVideoMeetingTable + "\n"
              + " Found:\n" + _existingVideoMeetingTable);
    }
    // Reached only when the live table equals the expected one; no message is needed.
    return new RoomOpenDelegate.ValidationResult(true, null);
  }
}
