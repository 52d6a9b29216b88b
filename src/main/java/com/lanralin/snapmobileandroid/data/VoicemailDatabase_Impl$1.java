/*
 * Supplies the hooks Room calls around the database file. On first creation it creates the
 * voicemail table and the identity record. For destructive migration it drops the table. On each
 * open it starts invalidation tracking. It also checks that the table on disk matches the
 * Voicemail entity.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;

class VoicemailDatabase_Impl$1 extends RoomOpenDelegate {
    public final VoicemailDatabase_Impl database;

    public VoicemailDatabase_Impl$1(VoicemailDatabase_Impl database) {
        // Version 3 matches the @Database annotation. The first hash is the one written into
        // room_master_table by createAllTables, so the two must stay in step.
        super(3, "96fcf156f08a19b3de7c5a58240338c4", "495f7b5b100e458c2b152df410b5f4a8");
        this.database = database;
    }

    @Override
    public void createAllTables(@NonNull SQLiteConnection connection) {
        // Column types, NOT NULL flags and the primary key here must match onValidateSchema and
        // the insert adapter's column list, or opening fails validation.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `voicemail_table` (`from_name` TEXT, `record_time` TEXT NOT NULL, `duration` TEXT, `vmail_url` TEXT NOT NULL, `transcription` TEXT, `index` TEXT NOT NULL, `from_number` TEXT, `is_forwarded` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`index`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the identity hash that Room compares on later opens to detect a schema
        // change made without a version bump.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96fcf156f08a19b3de7c5a58240338c4')");
    }

    @Override
    public void dropAllTables(@NonNull SQLiteConnection connection) {
        // Only the entity table is dropped here; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `voicemail_table`");
    }

    @Override
    public void onCreate(@NonNull SQLiteConnection connection) {
    }

    @Override
    public void onOpen(@NonNull SQLiteConnection connection) {
        // Tracking has to start on every open, or the LiveData from getAll would not see later
        // writes.
        this.database.initInvalidationTracker(connection);
    }

    @Override
    public void onPostMigrate(@NonNull SQLiteConnection connection) {
    }

    @Override
    public void onPreMigrate(@NonNull SQLiteConnection connection) {
        // Removes any full-text-search sync triggers before a migration rewrites tables.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    @Override
    @NonNull
    public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull SQLiteConnection connection) {
        // Each Column takes its name, type, not-null flag, primary-key position (1 only for
        // index), default value and created-from marker. The two empty sets later mean no foreign
        // keys and no indices.
        HashMap<String, TableInfo.Column> _columns = new HashMap<>(9);
        _columns.put("from_name", new TableInfo.Column("from_name", "TEXT", false, 0, null, 1));
        _columns.put("record_time", new TableInfo.Column("record_time", "TEXT", true, 0, null, 1));
        _columns.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, 1));
        _columns.put("vmail_url", new TableInfo.Column("vmail_url", "TEXT", true, 0, null, 1));
        _columns.put("transcription", new TableInfo.Column("transcription", "TEXT", false, 0, null, 1));
        _columns.put("index", new TableInfo.Column("index", "TEXT", true, 1, null, 1));
        _columns.put("from_number", new TableInfo.Column("from_number", "TEXT", false, 0, null, 1));
        _columns.put("is_forwarded", new TableInfo.Column("is_forwarded", "INTEGER", true, 0, null, 1));
        _columns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        TableInfo tableInfo = new TableInfo("voicemail_table", _columns, new HashSet(0), new HashSet(0));
        TableInfo _existingVoicemailTable = TableInfo.Companion.read(connection, "voicemail_table");
        // Equality compares columns, foreign keys and indices. On a mismatch, the result carries
        // the expected and found tables, and Room raises it as an error on open.
        if (tableInfo.equals(_existingVoicemailTable)) {
            return new RoomOpenDelegate.ValidationResult(true, null);
        }
        return new RoomOpenDelegate.ValidationResult(false, "voicemail_table(com.lanralin.snapmobileandroid.models.Voicemail).\n Expected:\n" + tableInfo + "\n Found:\n" + _existingVoicemailTable);
    }
}
