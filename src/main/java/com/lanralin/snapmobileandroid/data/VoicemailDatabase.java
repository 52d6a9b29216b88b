/*
 * Declares the Room database for the Voicemail table and hands out one shared instance, which is
 * built lazily on the first request.
 */
package com.lanralin.snapmobileandroid.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.models.Voicemail;

@Database(entities = {Voicemail.class}, version = 3, exportSchema = false)
public abstract class VoicemailDatabase extends RoomDatabase {
    public static volatile VoicemailDatabase instance;

    public abstract VoicemailDao voicemailDao();

    public static VoicemailDatabase getInstance(Context context) {
        // This is double-checked locking. The volatile field lets later calls skip the lock, and
        // the inner check stops two racing threads from each building a database.
        if (instance == null) {
            synchronized (VoicemailDatabase.class) {
                if (instance == null) {
                    // Using the application context keeps the singleton from holding on to an
                    // activity.
                    Builder builder = Room.databaseBuilder(
                            context.getApplicationContext(), VoicemailDatabase.class, "voicemail_database");
                    // If the version has no migration path, the tables are dropped and recreated,
                    // which loses stored voicemails.
                    builder.fallbackToDestructiveMigration();
                    instance = (VoicemailDatabase) builder.build();
                }
            }
        }
        return instance;
    }
}
