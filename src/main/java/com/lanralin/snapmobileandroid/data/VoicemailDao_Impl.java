package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.models.Voicemail;

/**
 * Room data access object for voicemail rows; holds the database it was built for and one insert
 * adapter reused for every insert.
 */
public final class VoicemailDao_Impl implements VoicemailDao {
    public final RoomDatabase __db;
    @NonNull
    public final EntityInsertAdapter<Voicemail> __insertAdapter;

    public VoicemailDao_Impl(@NonNull VoicemailDatabase __db) {
        this.__db = __db;
        // One adapter per DAO, so the insert statement text is built once and only its arguments
        // are rebound per entity.
        this.__insertAdapter = new VoicemailDao_Impl$1();
    }
}
