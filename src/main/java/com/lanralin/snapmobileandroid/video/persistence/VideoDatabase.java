/*
 * Declares the Room database holding video_meeting_table, with VideoMeeting as its only entity and
 * schema version 1, and hands out one shared instance through getDatabase.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {VideoMeeting.class}, version = 1, exportSchema = false)
public abstract class VideoDatabase extends RoomDatabase {
    // volatile makes a fully built instance visible to threads that read it outside the lock in
    // getDatabase.
    public static volatile VideoDatabase INSTANCE;
    // A shared pool of four threads; nothing in this class submits work to it.
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public abstract VideoDao videoDao();

    /**
     * Double-checked lazy singleton on the application context, like the other databases.
     */
    public static VideoDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (VideoDatabase.class) {
                if (INSTANCE == null) {
                    // The second null check, inside the lock, stops two threads that both saw null
                    // from each building a database.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), VideoDatabase.class, "video_database").build();
                }
            }
        }
        return INSTANCE;
    }
}
