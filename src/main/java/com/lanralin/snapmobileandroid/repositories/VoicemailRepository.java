/*
 * Room-backed voicemail list: the DAO for writes plus one LiveData that queries again when the
 * table changes.
 */
package com.lanralin.snapmobileandroid.repositories;

import android.app.Application;

import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.data.VoicemailDao;
import com.lanralin.snapmobileandroid.data.VoicemailDatabase;
import com.lanralin.snapmobileandroid.models.Voicemail;

import java.util.List;

/**
 * Voicemails kept in voicemail_table. Writes go through voicemailDao off the main thread;
 * voicemailLiveData follows the table, newest first.
 */
public class VoicemailRepository {
    public final VoicemailDao voicemailDao;
    public final RoomLambdaTrackingLiveData<List<Voicemail>> voicemailLiveData;

    public VoicemailRepository(Application application) {
        voicemailDao = VoicemailDatabase.getInstance(application).voicemailDao();
        // The cast holds only if voicemailDao.getAll returns Room's tracking LiveData; otherwise
        // this line throws ClassCastException.
        voicemailLiveData = (RoomLambdaTrackingLiveData<List<Voicemail>>) voicemailDao.getAll();
    }
}
