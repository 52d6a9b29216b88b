/*
 * Declares Room operations on voicemail_table: single and list inserts that overwrite a row on key
 * conflict, a LiveData list ordered by record_time with the newest first, and a delete of every
 * row.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanralin.snapmobileandroid.models.Voicemail;

import java.util.List;

/**
 * Room access to voicemail_table, keyed by the voicemail index.
 */
@Dao
public interface VoicemailDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAsync(Voicemail voicemail);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllAsync(List<Voicemail> voicemails);

    @Query("SELECT * FROM voicemail_table ORDER BY record_time DESC")
    LiveData<List<Voicemail>> getAll();

    @Query("DELETE FROM voicemail_table")
    int deleteAll();
}
