/*
 * Implements the voicemail DAO on top of the Room database held in __db. Both inserts go through
 * one shared insert adapter. The full list is exposed as LiveData that is tied to voicemail_table.
 * The delete runs as a blocking write that returns a count.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import com.lanralin.snapmobileandroid.models.Voicemail;

import app.db2.LocalDataReader;

import java.util.List;

public final class VoicemailDao_Impl implements VoicemailDao {
    public final RoomDatabase __db;
    @NonNull
    public final EntityInsertAdapter<Voicemail> __insertAdapter;

    public VoicemailDao_Impl(@NonNull VoicemailDatabase __db) {
        this.__db = __db;
        this.__insertAdapter = new VoicemailDao_Impl$1();
    }

    @Override
    public void insertAsync(final Voicemail voicemail) {
        // Despite the method name, performBlocking runs on the caller's thread and returns only
        // after the write. The flags request a writable connection inside a transaction.
        DBUtil.performBlocking(__db, false, true, _connection -> {
            __insertAdapter.insert(_connection, voicemail);
            return null;
        });
    }

    @Override
    public void insertAllAsync(final List<Voicemail> voicemails) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // Every element is inserted in the same transaction, so a failure partway through
            // rolls back the earlier rows.
            __insertAdapter.insert(_connection, voicemails);
            return null;
        });
    }

    @Override
    public LiveData<List<Voicemail>> getAll() {
        // The LiveData re-runs its reader whenever the invalidation tracker reports a change to
        // voicemail_table. The false flag means the read is not wrapped in a transaction.
        return (LiveData) __db.getInvalidationTracker().createLiveData(new String[] {"voicemail_table"}, false, new LocalDataReader(12));
    }

    @Override
    public int deleteAll() {
        // Runs the reader as a blocking write transaction and unboxes the Integer it produces.
        return (Integer) DBUtil.performBlocking(__db, false, true, new LocalDataReader(13));
    }
}
