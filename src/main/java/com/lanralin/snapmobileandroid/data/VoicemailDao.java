package com.lanralin.snapmobileandroid.data;

import androidx.room.Dao;

/**
 * Declares no queries.
 */
@Dao
public interface VoicemailDao {
}
