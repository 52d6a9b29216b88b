/*
 * Binds each field of a Voicemail to the nine placeholders of an insert-or-replace statement for
 * voicemail_table, so the adapter can write one row per entity. Null strings become SQL NULL, and
 * the forwarded flag becomes 1 or 0.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.models.Voicemail;

class VoicemailDao_Impl$1 extends EntityInsertAdapter<Voicemail> {
    @Override
    public final void bind(@NonNull SQLiteStatement statement,
            Voicemail entity) {
        // Placeholder positions 1 to 9 follow the column order in createQuery, so reordering
        // either side writes values into the wrong columns.
        String fromName = entity.fromName;
        if (fromName == null) {
            statement.bindNull(1);
        } else {
            statement.bindText(1, fromName);
        }
        String recordTime = entity.recordTime;
        if (recordTime == null) {
            statement.bindNull(2);
        } else {
            statement.bindText(2, recordTime);
        }
        String duration = entity.duration;
        if (duration == null) {
            statement.bindNull(3);
        } else {
            statement.bindText(3, duration);
        }
        String vmailUrl = entity.vmailUrl;
        if (vmailUrl == null) {
            statement.bindNull(4);
        } else {
            statement.bindText(4, vmailUrl);
        }
        String transcription = entity.transcription;
        if (transcription == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, transcription);
        }
        // The table declares index as its NOT NULL primary key. A null here is rejected by SQLite,
        // and an index equal to a stored row replaces that row.
        String index = entity.index;
        if (index == null) {
            statement.bindNull(6);
        } else {
            statement.bindText(6, index);
        }
        String fromNumber = entity.fromNumber;
        if (fromNumber == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, fromNumber);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        statement.bindLong(8, (long) (entity.isForwarded ? 1 : 0));
        String type = entity.type;
        if (type == null) {
            statement.bindNull(9);
        } else {
            statement.bindText(9, type);
        }
    }

    @NonNull
    @Override
    public final String createQuery() {
        // OR REPLACE means a row whose index matches an existing row overwrites it instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `voicemail_table` (`from_name`,`record_time`,`duration`,`vmail_url`,`transcription`,`index`,`from_number`,`is_forwarded`,`type`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    public VoicemailDao_Impl$1() {}
}
